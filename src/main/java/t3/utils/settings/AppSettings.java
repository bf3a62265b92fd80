package t3.utils.settings;

import java.io.File;
import java.lang.reflect.Type;
import java.time.ZoneId;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Widget;

import org.pmw.tinylog.Logger;

import app.mongo.ExecutableResolver;
import app.utils.AppEnvironment;
import t3.utils.export.ExportFormat;
import t3.utils.keymap.KeyBindings;
import t3.utils.prefs.experiments.Experiment;
import t3.utils.settings.view.SettingsViewType;
import t3.utils.settings.view.ViewSettings;
import t3.eldanex.gui.bookmarks.BookmarkColumn;
import utils.docsview.ViewMode;

/**
 * The program's settings, kept in one properties file in the user's config directory. The system property
 * {@value #CONFIG_DIR_PROPERTY} points it elsewhere (tests use a temporary folder).
 */
public class AppSettings implements ExecutableResolver {

	public static final String CONFIG_DIR_PROPERTY = "app.config.dir";

	/**
	 * Created lazily; getInstance and reset share the class lock.
	 */
	private static AppSettings instance;

	/**
	 * Keys of the "don't show this message again" answers and flags start with this.
	 */
	public static final String DONT_SHOW_AGAIN_PREFIX = "dontShowAgain.";

	public static final String KEY_BINDINGS = "shortcutManager";

	/**
	 * The TypeToken keeps the generic type, so Gson reads the lists as Integers.
	 */
	private static final Type KEY_MAP_TYPE = new TypeToken<Map<String, List<Integer>>>() {
	}.getType();

	private final PropertyStore store;
	/**
	 * Copy-on-write so a listener may remove itself, as a disposed owner does, while changes are
	 * being told, without ConcurrentModificationException.
	 */
	private final List<SettingsListener> listeners = new CopyOnWriteArrayList<>();
	private String keyBindingsText;
	private KeyBindings keyBindings;

	/**
	 * How the editor looks.
	 */
	public enum ThemeMode {
		LIGHT, DARK;

		public String getAlphabeticString() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/**
	 * The "don't show this message again" answers of dialogs and tutorials.
	 */
	public final class DontShowAgainSettings {
		private DontShowAgainSettings() {
		}

		/**
		 * Forgets every answer, so all those messages show again.
		 */
		public void resetAll() {
			// Tutorial flags share this prefix, so they are cleared too.
			store.removeAll(DONT_SHOW_AGAIN_PREFIX);
			store.save();
			// Listeners get the prefix itself as the changed key, so a listener filtered on
			// "dontShowAgain." hears it.
			fireChanged(DONT_SHOW_AGAIN_PREFIX);
		}
	}

	/**
	 * Package-private so tests can point the settings at their own directory.
	 */
	AppSettings(File dir) {
		store = new PropertyStore(new File(dir, "settings.properties"));
	}

	public static synchronized AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings(getConfigDir());
		}
		return instance;
	}

	/**
	 * Drops the loaded settings, so that the next {@link #getInstance()} reads them from disk again (as at a restart).
	 */
	public static synchronized void reset() {
		// Callers still holding the old instance keep using it and its listeners.
		instance = null;
	}

	public static File getConfigDir() {
		String dir = System.getProperty(CONFIG_DIR_PROPERTY);
		// Without the property this is <user.home>/.config/eldanex.
		return dir != null ? new File(dir) : new File(System.getProperty("user.home"), ".config/eldanex");
	}

	public PropertyStore getStore() {
		return store;
	}

	public PropertyStore getPreferences() {
		return store;
	}

	/**
	 * Whether group policies set by an administrator apply.
	 */
	public boolean isPolicyEnabled() {
		return store.getBoolean("policyEnabled", true);
	}

	public boolean isQuickstartVisible() {
		return store.getBoolean("quickstart.visible", true);
	}

	/**
	 * Whether the Quickstart tab opens at start.
	 */
	public boolean isQuickstartAutoOpen() {
		return store.getBoolean("quickstart.autoOpen", true);
	}

	public void setQuickstartAutoOpen(boolean autoOpen) {
		store.setBoolean("quickstart.autoOpen", autoOpen);
		save();
	}

	/**
	 * Whether views may use the embedded browser (off until its pages exist).
	 */
	public boolean isEmbeddedBrowserEnabled() {
		return store.getBoolean("embeddedBrowser", false);
	}

	public void save() {
		store.save();
	}

	// listeners

	public void addListener(SettingsListener listener) {
		listeners.add(listener);
	}

	public void removeListener(SettingsListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the listener of the changes of the settings whose keys start with the prefix until the owner is
	 * disposed.
	 */
	public void addListener(String prefix, SettingsListener listener, Widget owner) {
		SettingsListener filtered = keys -> {
			// The listener gets the whole list once any key matches, not only the matching keys.
			if (keys.stream().anyMatch(key -> key.startsWith(prefix))) {
				listener.settingsChanged(keys);
			}
		};
		addListener(filtered);
		// Removed only on disposal; an owner never disposed keeps the listener registered.
		owner.addListener(SWT.Dispose, event -> removeListener(filtered));
	}

	private void fireChanged(String key) {
		List<String> changed = List.of(key);
		for (SettingsListener listener : listeners) {
			listener.settingsChanged(changed);
		}
	}

	/**
	 * Stores the setting, writes the settings file and tells the listeners.
	 */
	public void set(String key, String value) {
		store.setString(key, value);
		// Each set writes the whole file before listeners hear of the change.
		store.save();
		fireChanged(key);
	}

	/**
	 * Stored as "true" or "false".
	 */
	private void setBoolean(String key, boolean value) {
		set(key, String.valueOf(value));
	}

	// sections

	/**
	 * Counts of one-time events, such as a feature tour that was shown.
	 */
	public PropertyStore getCounters() {
		return store.getSection("counters");
	}

	public DontShowAgainSettings getDontShowAgainSettings() {
		return new DontShowAgainSettings();
	}

	/**
	 * The variant ("A" or "B") this install has in the experiment; drawn at random the first time and kept.
	 */
	public String getExperimentVariant(Experiment experiment) {
		String key = "experiment." + experiment.name();
		String variant = store.getString(key, null);
		if (variant == null) {
			// The first call stores the variant, which writes the file and tells the listeners.
			variant = ThreadLocalRandom.current().nextBoolean() ? "A" : "B";
			set(key, variant);
		}
		return variant;
	}

	/**
	 * The keyboard shortcuts: the defaults with the user's own keys.
	 */
	public synchronized KeyBindings getKeyBindings() {
		String text = store.getString(KEY_BINDINGS, null);
		// The parsed bindings are reused until the stored text changes, as after setKeyBindings;
		// no text means the defaults.
		if (keyBindings == null || !Objects.equals(text, keyBindingsText)) {
			KeyBindings bindings = new KeyBindings();
			if (text != null) {
				try {
					Map<String, List<Integer>> map = new Gson().fromJson(text, KEY_MAP_TYPE);
					if (map != null) {
						bindings.load(map);
					}
				} catch (JsonParseException e) {
					// Malformed JSON leaves the defaults in place.
					Logger.warn(e, "Cannot read the saved keyboard shortcuts");
				}
			}
			keyBindings = bindings;
			// The text is remembered even when it failed to parse, so bad JSON is not parsed again
			// on every call.
			keyBindingsText = text;
		}
		return keyBindings;
	}

	public synchronized void setKeyBindings(KeyBindings bindings) {
		set(KEY_BINDINGS, new Gson().toJson(bindings.exportMap()));
	}

	// product and updates

	public String getAppName() {
		return store.getString("appName", AppEnvironment.getProductName());
	}

	/**
	 * The version this install was first run with (recorded on first use).
	 */
	public String getFirstInstalledVersion() {
		String version = store.getString("firstInstalledVersion", null);
		if (version == null) {
			// Recorded on the first call of this method, with the version then running.
			version = AppEnvironment.getVersion().toVersionString();
			set("firstInstalledVersion", version);
		}
		return version;
	}

	/**
	 * The installer's setup name, or null.
	 */
	public String getSetup() {
		return store.getString("setup", null);
	}

	public boolean isNotifyOnUpdates() {
		return store.getBoolean("notifyOnUpdates", true);
	}

	public boolean isNotifyAboutUpdates() {
		return isNotifyOnUpdates();
	}

	public boolean isAutoDownloadEnabled() {
		return store.getBoolean("autoDownloadUpdates", false);
	}

	public boolean isTeamSharingEnabled() {
		return store.getBoolean("teamSharing", false);
	}

	public boolean isTeamMode() {
		return isTeamSharingEnabled();
	}

	public boolean isShowConnectionManagerAtStartUp() {
		return store.getBoolean("showConnectionManagerAtStartUp", true);
	}

	public ThemeMode getTheme() {
		String theme = store.getString("theme", ThemeMode.LIGHT.name());
		try {
			// valueOf is case-sensitive: a stored "dark" or unknown name gives LIGHT.
			return ThemeMode.valueOf(theme);
		} catch (IllegalArgumentException e) {
			return ThemeMode.LIGHT;
		}
	}

	/**
	 * The time zone dates are shown in (a zone id such as "Europe/Berlin"); the system's by default.
	 */
	public String getTimeZone() {
		return store.getString("timeZone", ZoneId.systemDefault().getId());
	}

	// user

	public void setFirstName(String firstName) {
		set("user.firstName", firstName);
	}

	public void setLastName(String lastName) {
		set("user.lastName", lastName);
	}

	public void setEmail(String email) {
		set("user.email", email);
	}

	// window and tabs

	public boolean isResourcePaneVisible() {
		return store.getBoolean("resourcePaneVisible", true);
	}

	public void setResourcePaneVisible(boolean visible) {
		setBoolean("resourcePaneVisible", visible);
	}

	/**
	 * Whether collection tabs show the database name before the collection's.
	 */
	public boolean isShowDatabaseInTitle() {
		return store.getBoolean("showDbInCollectionTabs", false);
	}

	/**
	 * Whether SQL tabs show the collection name after the database's.
	 */
	public boolean showCollectionInTitle() {
		return store.getBoolean("showCollectionInSqlTabs", true);
	}

	public void setAdvancedSearch(boolean advanced) {
		setBoolean("advancedSearch", advanced);
	}

	public int getBookmarkSortDirection() {
		return store.getInt("bookmarkSortDirection", 0);
	}

	/**
	 * Stored as a decimal string that getInt reads back.
	 */
	public void setBookmarkSortDirection(int direction) {
		set("bookmarkSortDirection", String.valueOf(direction));
	}

	public BookmarkColumn getBookmarkSortColumn() {
		try {
			return BookmarkColumn.valueOf(store.getString("bookmarkSortColumn", BookmarkColumn.NAME.name()));
		} catch (IllegalArgumentException e) {
			return BookmarkColumn.NAME;
		}
	}

	public void setBookmarkSortColumn(BookmarkColumn column) {
		set("bookmarkSortColumn", column.name());
	}

	// results views

	public int getPageSize() {
		return store.getInt("pageSize", 50);
	}

	public SettingsViewType getViewType() {
		try {
			return SettingsViewType.valueOf(store.getString("viewType", SettingsViewType.TREE_VIEW.name()));
		} catch (IllegalArgumentException e) {
			return SettingsViewType.TREE_VIEW;
		}
	}

	public void setViewType(SettingsViewType viewType) {
		set("viewType", viewType.name());
	}

	public SettingsViewType getDefaultViewType() {
		return getViewType();
	}

	public SettingsViewType getDefaultView() {
		return getViewType();
	}

	public ViewSettings getViewSettings() {
		return new ViewSettings(getViewType(), getPageSize());
	}

	public ViewSettings getQueryLanguage() {
		return getViewSettings();
	}

	public int getViewMode() {
		return store.getInt("viewMode", 0);
	}

	public int getDisplaySettings() {
		return getViewMode();
	}

	public ViewMode getAutoSizeMode() {
		try {
			return ViewMode.valueOf(store.getString("autoSizeMode", ViewMode.COMPACT.name()));
		} catch (IllegalArgumentException e) {
			return ViewMode.COMPACT;
		}
	}

	public void setAutoSizeMode(ViewMode mode) {
		set("autoSizeMode", mode.name());
	}

	/**
	 * The JSON flavour documents are copied and shown in.
	 */
	public ExportFormat getJsonFormat() {
		try {
			return ExportFormat.valueOf(store.getString("jsonFormat", ExportFormat.JSON_MONGOEXPORT.name()));
		} catch (IllegalArgumentException e) {
			return ExportFormat.JSON_MONGOEXPORT;
		}
	}

	public boolean isTableTypeIconsShown() {
		return store.getBoolean("showTypeIconsTableView", true);
	}

	public TypeColorSettings getTableColorSettings() {
		return new TypeColorSettings(store, "showTypeColorsTableView", true);
	}

	public boolean isExpandEmbeddedFieldsByDefault() {
		return store.getBoolean("expandEmbeddedFields", false);
	}

	// editors and helpers

	public boolean isSqlAutoSuggest() {
		return store.getBoolean("sqlAutoSuggest", true);
	}

	public void setSqlAutoSuggest(boolean autoSuggest) {
		setBoolean("sqlAutoSuggest", autoSuggest);
	}

	/**
	 * Whether the AI helper scans the data it may use in prompts again when it opens or its source changes.
	 */
	public boolean isEnabled() {
		return store.getBoolean("aiHelper.scanPromptData", true);
	}

	// tutorials

	private boolean isTutorialDontShowAgain(String tutorial) {
		// The key for "aggregation" is "dontShowAgain.tutorial.aggregation", so resetAll clears
		// it.
		return store.getBoolean(DONT_SHOW_AGAIN_PREFIX + "tutorial." + tutorial, false);
	}

	private void setTutorialDontShowAgain(String tutorial, boolean value) {
		setBoolean(DONT_SHOW_AGAIN_PREFIX + "tutorial." + tutorial, value);
	}

	public boolean isAggregationTutorialDontShowAgain() {
		return isTutorialDontShowAgain("aggregation");
	}

	public void setAggregationTutorialDontShowAgain(boolean value) {
		setTutorialDontShowAgain("aggregation", value);
	}

	public boolean isDataMaskingTutorialDontShowAgain() {
		return isTutorialDontShowAgain("dataMasking");
	}

	public void setDataMaskingTutorialDontShowAgain(boolean value) {
		setTutorialDontShowAgain("dataMasking", value);
	}

	public boolean isMigrationToSqlTutorialDontShowAgain() {
		return isTutorialDontShowAgain("migrationToSql");
	}

	public void setMigrationToSqlTutorialDontShowAgain(boolean value) {
		setTutorialDontShowAgain("migrationToSql", value);
	}

	public boolean isMigrationFromSqlTutorialDontShowAgain() {
		return isTutorialDontShowAgain("migrationFromSql");
	}

	public void setMigrationFromSqlTutorialDontShowAgain(boolean value) {
		setTutorialDontShowAgain("migrationFromSql", value);
	}

	public boolean isReschemaTutorialDontShowAgain() {
		return isTutorialDontShowAgain("reschema");
	}

	public void setReschemaTutorialDontShowAgain(boolean value) {
		setTutorialDontShowAgain("reschema", value);
	}

	// drivers and tools

	public String getOracleDriverJar() {
		return store.getString("driver.oracle.jar", null);
	}

	public void setOracleDriverJar(String fileName) {
		set("driver.oracle.jar", fileName);
	}

	public String getDb2DriverJar() {
		return store.getString("driver.db2.jar", null);
	}

	public void setDb2DriverJar(String fileName) {
		set("driver.db2.jar", fileName);
	}

	public String getSybaseDriverJar() {
		return store.getString("driver.sybase.jar", null);
	}

	public void setSybaseDriverJar(String fileName) {
		set("driver.sybase.jar", fileName);
	}

	/**
	 * Where the database tools are taken from (the name of the tools panel's mode), or null.
	 */
	public String getMongoToolsMode() {
		return store.getString("mongoTools.mode", null);
	}

	public void setMongoToolsMode(String mode) {
		set("mongoTools.mode", mode);
	}

	/**
	 * The path of the tool (e.g. "mongodump"), or null when none is set.
	 */
	public String getToolPath(String tool) {
		return store.getString("mongoTools.path." + tool, null);
	}

	/**
	 * Stores the path of a tool under the tool's name, which is the file name without extension (e.g.
	 * "/usr/bin/mongodump" is the path of "mongodump"); an empty path stores nothing.
	 *
	 * @param save whether the settings file is written now
	 */
	public void setToolPath(String path, boolean save) {
		// A null or blank path leaves an existing entry untouched; there is no way to clear one
		// here.
		if (path == null || path.isBlank()) {
			return;
		}
		// "/opt/bin/mongorestore.EXE" is stored under "mongorestore": the extension match ignores
		// case and only a final ".exe" is cut.
		String tool = new File(path.trim()).getName().replaceFirst("(?i)\\.exe$", "");
		store.setString("mongoTools.path." + tool, path.trim());
		// Without save the change stays in memory, yet listeners are told at once; the caller must
		// save later.
		if (save) {
			store.save();
		}
		fireChanged("mongoTools.path." + tool);
	}
}
