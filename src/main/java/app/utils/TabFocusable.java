package app.utils;

/**
 * A tab folder that can make the tab holding the focus its active tab.
 */
public interface TabFocusable {

	/**
	 * Implementations decide which tab that is; callers only ask for it.
	 */
	void focusTab();
}
