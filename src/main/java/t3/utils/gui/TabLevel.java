package t3.utils.gui;

/**
 * Where page traversal in a tab currently acts: on the outer tab folder or on the tab's inner
 * result pages.
 */
public enum TabLevel {
	/**
	 * Traversal moves between the outer tabs.
	 */
	TOP_LEVEL_TAB,
	/**
	 * Traversal moves between the tab's inner result pages.
	 */
	RESULTS_TAB
}
