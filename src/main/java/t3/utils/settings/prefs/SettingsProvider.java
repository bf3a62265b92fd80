package t3.utils.settings.prefs;

import t3.utils.settings.AppSettings;

/**
 * Editor preferences read from the application settings.
 */
public final class SettingsProvider {

	private static final SettingsProvider INSTANCE = new SettingsProvider();

	private SettingsProvider() {
	}

	public static SettingsProvider getInstance() {
		return INSTANCE;
	}

	/**
	 * The number of spaces a JSON level is indented by (4 unless set).
	 */
	public int getIndentWidth() {
		// A non-numeric value also gives 4; a number beyond int range wraps, because getInt
		// narrows a long.
		return AppSettings.getInstance().getStore().getInt("indentWidth", 4);
	}
}
