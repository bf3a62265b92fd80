package t3.restore.history;

/**
 * The outcome of the last restore-conflict calculation of a history action.
 */
public enum DpiUtil {
	/**
	 * Only two outcomes; CONFLICTS_EXIST means the last calculation found at least one conflict.
	 */
	NO_CONFLICTS,
	CONFLICTS_EXIST
}
