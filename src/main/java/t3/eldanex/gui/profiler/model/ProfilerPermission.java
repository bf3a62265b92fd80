package t3.eldanex.gui.profiler.model;

/**
 * What the signed-in user may do with the profiler of a database, as byte flags: read system.profile
 * ({@link #FIND}) and change the profiling level ({@link #ENABLE_PROFILER}).
 */
public final class ProfilerPermission {

	public static final byte FIND = 1;
	public static final byte ENABLE_PROFILER = 2;
	/**
	 * 3: both flags.
	 */
	public static final byte ALL = FIND | ENABLE_PROFILER;
	/**
	 * A bit of its own, not 0. isNoAccess looks only at the two flags, so 0 and 4 both mean no
	 * access, and 5 (4 | 1) is view-only.
	 */
	public static final byte NONE = 4;
	public static final byte NO_ACCESS = NONE;

	private ProfilerPermission() {
	}

	private static boolean has(byte status, byte flag) {
		// Every bit of flag must be set; with ALL that means both flags.
		return (status & flag) == flag;
	}

	public static boolean isFullAccess(byte status) {
		return has(status, ALL);
	}

	public static boolean isViewOnly(byte status) {
		return has(status, FIND) && !has(status, ENABLE_PROFILER);
	}

	public static boolean isConfigureOnly(byte status) {
		return has(status, ENABLE_PROFILER) && !has(status, FIND);
	}

	public static boolean isNoAccess(byte status) {
		return !has(status, FIND) && !has(status, ENABLE_PROFILER);
	}

	/**
	 * Collected data can be viewed and the profiler switched.
	 */
	public static boolean isActive(byte status) {
		return isFullAccess(status);
	}

	/**
	 * Collected data can be viewed but the profiler cannot be switched.
	 */
	public static boolean isPaused(byte status) {
		return isViewOnly(status);
	}
}
