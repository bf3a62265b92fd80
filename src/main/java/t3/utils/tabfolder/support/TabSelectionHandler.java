package t3.utils.tabfolder.support;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.session.SessionRestorer;

/**
 * Tells a restored dock that a tab of its folder was selected.
 */
class TabSelectionHandler extends SelectionAdapter {

	final DockManager owner;

	TabSelectionHandler(DockManager owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Only docks that restore sessions react, and disposed docks are skipped.
		if (owner instanceof SessionRestorer && !owner.isDisposed())
			((SessionRestorer) owner).onTabSelected();
	}
}
