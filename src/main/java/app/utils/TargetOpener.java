package app.utils;

/**
 * A tab whose target (e.g. the connection it writes to) can be shown in the connection tree.
 */
public interface TargetOpener {

	/**
	 * What counts as the target is up to each tab.
	 */
	void showTarget();
}
