package t3.utils.settings.store;

import t3.utils.settings.AppSettings;

/**
 * The online settings of this install, read from the application settings.
 */
public class OnlineSettingsStore {

	public boolean isCheckForUpdates() {
		// On unless a value other than true is saved.
		return AppSettings.getInstance().getStore().getBoolean("checkForUpdates", true);
	}
}
