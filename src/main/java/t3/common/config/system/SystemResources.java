package t3.common.config.system;

import app.utils.AppEnvironment;

/**
 * What this install may use: without an active licence the program runs in limited mode.
 */
public final class SystemResources {

	private SystemResources() {
	}

	/**
	 * Limited unless the status is exactly ACTIVE. A licence the user switched off also counts as
	 * limited.
	 */
	public static boolean isLimited() {
		return !AppEnvironment.getLicense().getStatus().isActive();
	}
}
