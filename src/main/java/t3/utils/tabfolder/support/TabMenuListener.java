package t3.utils.tabfolder.support;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The context menu of a tab: rename, reload, split, detach and close.
 */
class TabMenuListener implements Listener {

	final DockManager owner;
	final TabFolder tabFolder;

	TabMenuListener(DockManager owner, TabFolder tabFolder) {
		this.owner = owner;
		this.tabFolder = tabFolder;
	}

	@Override
	public void handleEvent(Event event) {
		// Event coordinates are on the display; the folder needs its own to find the tab.
		Point point = tabFolder.toControl(event.x, event.y);
		DockTabItem tab = tabFolder.getDTabAt(point);
		// A right-click off every tab shows no menu.
		if (tab == null)
			return;
		Menu menu = new Menu(tabFolder.getShell(), SWT.POP_UP);
		if (tab.isRenamable())
			addItem(menu, "Rename Tab...").addSelectionListener(new RenameTabListener(this, menu, tab));
		addItem(menu, "Reload Tabs").addSelectionListener(new ReloadTabListener(this));
		// Tabs that cannot be dragged cannot be split or moved to another window either.
		if (tab.isDraggable()) {
			new MenuItem(menu, SWT.SEPARATOR);
			addItem(menu, "Split Right").addListener(SWT.Selection, e -> owner.splitTab(tab, SWT.HORIZONTAL));
			addItem(menu, "Split Down").addListener(SWT.Selection, e -> owner.splitTab(tab, SWT.VERTICAL));
			addItem(menu, "Open in New Window").addListener(SWT.Selection, e -> owner.detachTab(tab, null));
		}
		if (tab.getShowClose()) {
			new MenuItem(menu, SWT.SEPARATOR);
			addItem(menu, "Close Tab").addSelectionListener(new CloseTabListener(this, tab));
		}
		// Disposal is deferred because on some platforms the chosen item's selection arrives after
		// SWT.Hide.
		menu.addListener(SWT.Hide, e -> menu.getDisplay().asyncExec(menu::dispose));
		menu.setLocation(event.x, event.y);
		menu.setVisible(true);
		// Stops a default menu from also showing.
		event.doit = false;
	}

	private static MenuItem addItem(Menu menu, String text) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		return item;
	}
}
