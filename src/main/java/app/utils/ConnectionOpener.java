package app.utils;

import java.util.Arrays;

import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabContent;
import t3.utils.tabfolder.support.TabFolder;

/**
 * Checks and reloads the contents of dock tabs.
 */
public final class ConnectionOpener {

	private ConnectionOpener() {
	}

	/**
	 * True when the tab has no content or its content agrees to close.
	 */
	public static boolean canClose(DockTabItem tab) {
		TabContent content = tab.getTabControl();
		return content == null || content.isDisposed() || content.canClose();
	}

	/**
	 * True when every tab may close; stops at the first that may not.
	 */
	public static boolean check(DockTabItem[] tabs) {
		return Arrays.stream(tabs).allMatch(ConnectionOpener::canClose);
	}

	/**
	 * Reloads every tab of the folder whose content can be reloaded.
	 */
	public static void reloadAll(TabFolder folder) {
		for (DockTabItem tab : folder.getDTabs()) {
			if (tab.getTabControl() instanceof Refreshable)
				((Refreshable) tab.getTabControl()).refresh();
		}
	}
}
