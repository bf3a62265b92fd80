package t3.utils.settings;

/**
 * Gives the named sections of the program's settings store.
 */
public final class PreferencesHub {

	private static final PreferencesHub INSTANCE = new PreferencesHub();

	private PreferencesHub() {
	}

	public static PreferencesHub getInstance() {
		return INSTANCE;
	}

	/**
	 * The named section of the settings; {@link PropertyStore#save()} writes the whole settings file.
	 */
	public PropertyStore getStore(String name) {
		// Each call makes a new view over the shared settings; saving it writes every section, not
		// just this one.
		return AppSettings.getInstance().getStore().getSection(name);
	}
}
