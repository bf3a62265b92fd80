/*
 * When the menu item is selected, the owning TabMenuListener's tab folder is passed to
 * ConnectionOpener.reloadAll.
 */
package t3.utils.tabfolder.support;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ConnectionOpener;

class ReloadTabListener extends SelectionAdapter {

	final TabMenuListener owner;

	ReloadTabListener(TabMenuListener tabMenuListener) {
		this.owner = tabMenuListener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		ConnectionOpener.reloadAll(owner.tabFolder);
	}
}
