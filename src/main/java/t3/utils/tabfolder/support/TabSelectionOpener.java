/*
 * Menu selection handler that passes its tab's content to the main window's openContent when the
 * entry is chosen.
 */
package t3.utils.tabfolder.support;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.MainWindow;

class TabSelectionOpener extends SelectionAdapter {
	final DockTabItem tab;
	final TabMenuListener manager;

	TabSelectionOpener(TabMenuListener tabMenuManager, DockTabItem tab2) {
		this.manager = tabMenuManager;
		this.tab = tab2;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		MainWindow.getInstance().openContent(tab.getTabControl());
	}
}
