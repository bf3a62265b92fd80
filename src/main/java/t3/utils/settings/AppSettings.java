package t3.utils.settings;

import java.io.File;

/**
 * The program's settings, kept in one properties file in the user's config directory. The system property
 * {@value #CONFIG_DIR_PROPERTY} points it elsewhere (tests use a temporary folder).
 */
public class AppSettings {

	public static final String CONFIG_DIR_PROPERTY = "app.config.dir";

	private static AppSettings instance;

	private final PropertyStore store;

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
		instance = null;
	}

	public static File getConfigDir() {
		String dir = System.getProperty(CONFIG_DIR_PROPERTY);
		return dir != null ? new File(dir) : new File(System.getProperty("user.home"), ".config/eldanex");
	}

	public PropertyStore getStore() {
		return store;
	}

	public PropertyStore getPreferences() {
		return store;
	}

	public void save() {
		store.save();
	}
}
