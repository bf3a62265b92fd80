package t3.utils.tabfolder.support;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import eldanex.gui.MainWindow;
import eldanex.gui.ObjectType;
import t3.eldanex.mongodb.app.ConnectionRegistry;
import app.utils.AppEnvironment;
import app.utils.AppFeature;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.version.ServerVersion;
import t3.utils.editor.json.JsonEditor;
import t3.utils.session.SessionRestorer;
import t3.utils.session.SettingsMap;
import t3.utils.settings.AppSettings;
import t3.utils.settings.SettingsListener;
import t3.utils.widgets.DisplayDpi;

/**
 * Tab bound to a server connection; keeps a saved connection id so the id is available before the
 * connection is resolved.
 */
public abstract class AbstractConnectionTab extends TabContent {
	private ServerConnection connection;
	private Consumer changeListener;
	private UUID connectionId = null;
	private boolean readOnly;
	private String titlePrefix = "";
	private final Map<String, Control> components = new LinkedHashMap<>();

	public AbstractConnectionTab(Composite parent, int style, ServerConnection connection2) {
		super(parent, style);
		this.connection = connection2;
	}

	public ServerConnection getConnection() {
		return connection;
	}

	public void setChangeListener(Consumer changeListener) {
		this.changeListener = changeListener;
	}

	public UUID getConnectionId() {
		// Live connection id first, falling back to the id restored from session settings.
		return connection != null ? connection.getId() : connectionId;
	}

	public void setConnection(ServerConnection connection2) {
		this.connection = connection2;
		if(connection2 != null) {
			// Read-only needs both the connection's lock setting and the feature; a null
			// connection leaves the previous flag unchanged.
			this.readOnly = this.getConnection() != null
				&& connection2.getSettings().isLockedReadOnly() && AppEnvironment.hasFeature(AppFeature.READ_ONLY_LOCK);
			if(changeListener != null)
				changeListener.accept(connection2);
		}
		refreshTitle();
	}

	/**
	 * Styled titles move into the styled tooltip and the plain tooltip is cleared so both do not
	 * show.
	 */
	protected void refreshTitle() {
		final DockTabItem tabItem = getTabItem();
		if(DisplayDpi.isInvalid(tabItem))
			return;
		final StyledString styledText = tabItem.getStyledText();
		if(styledText != null && !styledText.isEmpty() && styledText.getStyleRanges().length > 0) {
			tabItem.applyTooltip(styledText);
			tabItem.setToolTipText(null);
		}
	}

	public boolean allowsDrop() {
		return true;
	}

	public String getDatabaseName() {
		return null;
	}

	public String getCollectionName() {
		return null;
	}

	protected void setConnectionId(UUID uuid) {
		connectionId = uuid;
	}

	protected boolean isReadOnlyLocked() {
		return this.readOnly;
	}

	protected void setReadOnlyLocked(boolean b) {
		this.readOnly = b;
	}

	/**
	 * Requires a connection; these keys are read back by resolveConnection and
	 * matchesServerVersion.
	 */
	protected void saveState2(SettingsMap settingsMap) {
		final ServerConnection con = getConnection();
		settingsMap.put("connectionId", con.getId().toString());
		settingsMap.put("serverVersion", con.getServerVersion().format());
	}

	protected void restoreConnection(SettingsMap settingsMap, Consumer initCallback) {
		runAsync(() -> {
			final ServerConnection newCon = resolveConnection(settingsMap);
			if(newCon != null && initCallback != null)
				initCallback.accept(newCon);
		});
	}

	protected ServerConnection resolveConnection(SettingsMap settingsMap) {
		final ConnectionRegistry connMan = MainWindow.getInstance().getConnectionRegistry();
		final String connectionIdString = (String)settingsMap.get("connectionId");
		// A missing or malformed id throws from UUID.fromString.
		connectionId = UUID.fromString(connectionIdString);

		// A removed connection closes the tab; an unknown one is also removed from the registry
		// before the tab closes.
		if(connMan.isRemoved(connectionId)) {
			closeSelf(); // Close the tab if the connection was removed
			return null;
		}

		final ServerConnection newCon = connMan.getConnection(connectionId, false);

		if(newCon != null) {
			setConnection(newCon);
			return newCon;
		}

		connMan.remove(connectionId);
		closeSelf();
		return null;
	}

	/**
	 * Without a live connection, the version saved in the current session must be a three-integer
	 * list; anything else throws.
	 */
	protected boolean matchesServerVersion(ServerVersion version) {
		if(connection != null)
			return this.connection.supports(version);
		final SettingsMap settings = SessionRestorer.getCurrentSettings();
		if(settings == null)
			throw new IllegalStateException();

		if(settings.get("serverVersion") instanceof List) {
			final List serverVersionInts = (List)settings.get("serverVersion");
			if(serverVersionInts == null || serverVersionInts.size() != 3)
				throw new IllegalStateException();
			return ServerVersion.of((Integer)serverVersionInts.get(0), (Integer)serverVersionInts.get(1), (Integer)serverVersionInts.get(2))
				.isCompatibleWith(version);
		} else {
			throw new IllegalStateException();
		}

	}

	public void showCollection(String collection) {
		this.appendStatus(collection, ObjectType.COLLECTION, "");
	}

	public void appendStatus(String collection, ObjectType type, String preAppend) {
		final DockTabItem tabItem = getTabItem();
		if(DisplayDpi.isInvalid(tabItem))
			return;
		final StyledString newTitle = new StyledString(preAppend);
		newTitle.append(this.getLabelPrefix());
		if(AppSettings.getInstance().isShowDatabaseInTitle()) {
			newTitle.append(ServerConnection.describeDatabase(this.getConnection(), this.getDatabaseName()));
			newTitle.append(".");
		}
		newTitle.append(ServerConnection.describeObject(this.getConnection(), this.getDatabaseName(), collection, type));
		tabItem.setStyledText(newTitle);
		refreshTitle();
	}

	protected void showCollectionName() {
		showCollection(this.getCollectionName());
	}

	/**
	 * Fills a blank title, then refreshes the title when that setting changes; the listener is
	 * removed when the tab is disposed.
	 */
	protected void installListeners() {
		if(StringUtils.isBlank(this.getTabItem().getText()))
			this.showCollectionName();
		final SettingsListener l = changes -> {
			if(changes.contains("showDbInCollectionTabs"))
				this.showCollectionName();
		};
		final AppSettings instance = AppSettings.getInstance();
		instance.addListener(l);
		this.addDisposeListener(ev -> instance.removeListener(l));
	}

	public boolean isReadOnly() {
		return this.readOnly;
	}

	/**
	 * Text put before the object's name in the tab title.
	 */
	protected String getLabelPrefix() {
		return titlePrefix;
	}

	public void setTitlePrefix(String titlePrefix) {
		this.titlePrefix = titlePrefix;
	}

	public String getTitlePrefix() {
		return titlePrefix;
	}

	public boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	/**
	 * Fills the title and follows the title settings.
	 */
	public void initTab() {
		installListeners();
	}

	/**
	 * Lets the main window update its menu and toolbar items for the tab's changed state.
	 */
	protected void updateState() {
		MainWindow.getInstance().updateActions();
	}

	/**
	 * Makes the tab's database the current one of the main window.
	 */
	protected void notifyNamespaceChanged() {
		MainWindow.getInstance().setCurrentContext(getConnectionId(), getDatabaseName());
	}

	/**
	 * Names a component whose text is saved with the tab.
	 */
	protected void registerComponent(Control component, String name) {
		components.put(name, component);
	}

	protected void saveComponentSettings(SettingsMap settings) {
		components.forEach((name, component) -> {
			if (component instanceof JsonEditor && !component.isDisposed()) {
				settings.put(name + ".text", ((JsonEditor) component).getText());
			}
		});
	}

	protected void restoreComponentSettings(SettingsMap settings) {
		components.forEach((name, component) -> {
			Object text = settings.get(name + ".text");
			if (component instanceof JsonEditor && text instanceof String) {
				((JsonEditor) component).setText((String) text);
			}
		});
	}

	protected void saveConnectionSettings(SettingsMap settings) {
		settings.put("connectionId", getConnectionId().toString());
	}

	protected void saveServerSettings(SettingsMap settings) {
		settings.put("serverVersion", connection.getServerVersion().format());
		settings.put("readOnly", readOnly);
	}

	protected void restoreServerSettings(SettingsMap settings) {
		readOnly = Boolean.TRUE.equals(settings.get("readOnly"));
	}

	protected void saveTabName(SettingsMap settings) {
		// a tab whose item is being closed has no name left to keep
		DockTabItem tabItem = getTabItem();
		if (tabItem != null)
			settings.put("tabName", tabItem.getText());
	}

	/**
	 * Takes the saved connection of the state being restored: its id, then the connection itself.
	 */
	protected void loadConnection() {
		if (loadConnectionId())
			resolveConnection(SessionRestorer.getCurrentSettings());
	}

	private boolean loadConnectionId() {
		SettingsMap settings = SessionRestorer.getCurrentSettings();
		if (settings != null && settings.get("connectionId") != null) {
			setConnectionId(UUID.fromString((String) settings.get("connectionId")));
			return true;
		}
		return false;
	}

	/**
	 * Finds the saved connection in the background and hands it on.
	 */
	protected void onConnectionRestored(SettingsMap settings, Consumer<ServerConnection> callback) {
		restoreConnection(settings, callback);
	}

	protected void runAsync(Runnable task) {
		getDisplay().asyncExec(() -> {
			if (!isDisposed())
				task.run();
		});
	}

	protected void closeSelf() {
		DockTabItem tab = getTabItem();
		if (tab != null)
			tab.close(true);
	}

	/**
	 * Called by a tab's factory method once the tab is built: records its first state in the session.
	 */
	protected void postCreate() {
		saveSession();
	}

	/**
	 * Marks the tab as being restored: takes the saved connection id before the connection is found.
	 */
	protected void markRestoring() {
		loadConnectionId();
	}

	/**
	 * Runs the task on the UI thread once the current work (e.g. the restore) is done.
	 */
	protected void runWhenReady(Runnable task) {
		runDeferred(task);
	}

	/**
	 * The tab item that shows this tab's title.
	 */
	protected DockTabItem getTitleBar() {
		return getTabItem();
	}

	/**
	 * Tells the main window that the tab's state changed.
	 */
	protected void fireStateChanged() {
		updateState();
	}

	/**
	 * Whether this tab is the selected one of its folder.
	 */
	protected boolean isTabActive() {
		final DockTabItem tabItem = getTabItem();
		return tabItem != null && tabItem == getTabFolder().getSelectedDTab();
	}

	/**
	 * Closes the tab item that shows this tab.
	 */
	protected void closeTabItem() {
		closeSelf();
	}

	/**
	 * Called by a restoring constructor: takes the saved connection id before the connection is found.
	 */
	protected void initRestored() {
		loadConnectionId();
	}

	/**
	 * The tab's settings changed: records its state in the session.
	 */
	protected void markModified() {
		saveSession();
	}

	/**
	 * Names a control whose state is saved with the tab.
	 */
	protected void registerControl(Control control, String name) {
		registerComponent(control, name);
	}

	protected void storeConnection(SettingsMap settings) {
		saveConnectionSettings(settings);
	}

	/**
	 * Runs the task on the UI thread once the tab has its connection.
	 */
	protected void runConnected(Runnable task) {
		if (getConnection() != null)
			runAsync(task);
	}
}
