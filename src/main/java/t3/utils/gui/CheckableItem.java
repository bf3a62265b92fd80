package t3.utils.gui;

/**
 * Tab content with inner pages that Ctrl+PageUp/PageDown walk through before the outer tabs; it goes back to
 * the top level when its tab becomes active.
 */
public interface CheckableItem {

	void resetTabLevel();

	boolean traverseNextPage();

	boolean traversePreviousPage();

	/**
	 * Activating a tab always returns it to its top level.
	 */
	default void activate() {
		resetTabLevel();
	}
}
