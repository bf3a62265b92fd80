package t3.utils.tabfolder.support;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Makes a selected tab the active one of its dock: its content runs what waited for it, and the dock becomes the
 * current one.
 */
class RaiseTabListener extends SelectionAdapter {

	final DockManager owner;
	final Shell shell;

	RaiseTabListener(DockManager owner, Shell shell) {
		this.owner = owner;
		this.shell = shell;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Ignores other kinds of items and items already disposed.
		if (!(e.item instanceof DockTabItem) || e.item.isDisposed())
			return;
		DockTabItem tab = (DockTabItem) e.item;
		owner.setActiveTab(tab);
		// The content may be missing or already disposed while the tab closes.
		if (tab.getTabControl() != null && !tab.getTabControl().isDisposed())
			tab.getTabControl().onTabSelected();
		// The folder and dock become active only after the content has handled the selection.
		owner.onTabFolderActivated(tab.getTabFolder());
		owner.updateActive();
	}
}
