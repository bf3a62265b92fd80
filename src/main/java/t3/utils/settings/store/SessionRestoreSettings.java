package t3.utils.settings.store;

import t3.utils.settings.AppSettings;

/**
 * Whether the open tabs of the last session are restored at start.
 */
public class SessionRestoreSettings {
	private static final SessionRestoreSettings INSTANCE = new SessionRestoreSettings();

	public static SessionRestoreSettings getInstance() {
		return INSTANCE;
	}

	public Boolean isSessionRestoreEnabled() {
		// The primitive from getBoolean is boxed here, so the result is never null.
		return AppSettings.getInstance().getStore().getBoolean("sessionRestoreEnabled", true);
	}
}
