package t3.utils.tabfolder.support;

/**
 * Gives access to the tab item that shows a content.
 */
public interface TabHolder {

	/**
	 * The item can change, since moving a tab replaces it with a new one.
	 */
	DockTabItem getTab();
}
