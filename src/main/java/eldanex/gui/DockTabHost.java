package eldanex.gui;

import t3.utils.tabfolder.support.DockTabItem;

/**
 * Something shown in a dock tab, which it can hand out to be activated.
 */
interface DockTabHost
{
	/**
	 * The dock tab holding this, or null while it has none.
	 */
	DockTabItem getDockTab();
}
