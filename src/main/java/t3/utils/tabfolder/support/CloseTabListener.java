/*
 * Handles selection of a close action for one dock tab: the tab item is disposed only when
 * ConnectionOpener.canClose agrees for that tab, otherwise nothing happens.
 */
package t3.utils.tabfolder.support;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ConnectionOpener;

class CloseTabListener extends SelectionAdapter {

	final DockTabItem tabItem;
	final TabMenuListener owner;

	CloseTabListener(TabMenuListener tabMenuListener, DockTabItem tabItem) {
		this.owner = tabMenuListener;
		this.tabItem = tabItem;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (ConnectionOpener.canClose(tabItem)) {
			tabItem.dispose();
		}
	}
}
