/*
 * Mouse handling on a tab folder: a middle click closes a closable tab, and a double click on a
 * tab opens a new tab.
 */
package t3.utils.tabfolder.support;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

import eldanex.gui.MainWindow;
import app.utils.ConnectionOpener;

class TabMouseListener extends MouseAdapter {
	final TabFolder folder;
	final DockManager manager;

	TabMouseListener(DockManager manager2, TabFolder tabFolder) {
		this.manager = manager2;
		this.folder = tabFolder;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		if(e.button == 2) { // middle click
			final Point point = new Point(e.x, e.y);
			final DockTabItem item = folder.getDTabAt(point);
			// Only tabs that show a close button, and that the connection opener allows to close,
			// are disposed.
			if(item != null && item.getShowClose() && ConnectionOpener.canClose(item))
				item.dispose();
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		// A double click does nothing while the manager disallows drops.
		if(!manager.isDropAllowed())
			return;
		final Point point = new Point(e.x, e.y);
		final DockTabItem item = folder.getDTabAt(point);
		if(item != null && e.button == 1)
			MainWindow.getInstance().getCommands().openNewTab();
	}
}
