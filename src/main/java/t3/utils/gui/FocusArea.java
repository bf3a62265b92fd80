package t3.utils.gui;

/**
 * Where the keyboard focus is within a tab with a results folder.
 */
public enum FocusArea {
	/**
	 * TOP_LEVEL_TAB is the outer tabs; RESULTS_TAB is the folder inside a tab.
	 */
	TOP_LEVEL_TAB,
	RESULTS_TAB
}
