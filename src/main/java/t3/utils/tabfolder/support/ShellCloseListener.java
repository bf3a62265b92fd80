package t3.utils.tabfolder.support;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

import eldanex.gui.MainWindow;

/**
 * Keeps a window open while one of its folder's tabs refuses to close, and makes the dock of an activated window
 * the current one.
 */
class ShellCloseListener extends ShellAdapter {

	final DockManager owner;
	final TabFolder folder;

	ShellCloseListener(DockManager owner, TabFolder folder) {
		this.owner = owner;
		this.folder = folder;
	}

	@Override
	public void shellClosed(ShellEvent e) {
		// Only vetoes a close that nobody else has vetoed; a disposed folder never blocks the
		// window.
		if (e.doit && !folder.isDisposed() && !folder.allTabsReady())
			e.doit = false;
	}

	@Override
	public void shellActivated(ShellEvent e) {
		// Skipped while no main window exists or once the dock is disposed.
		if (MainWindow.getInstance() != null && !owner.isDisposed())
			MainWindow.getInstance().setCurrentManager(owner);
	}
}
