package t3.utils.tabfolder.support;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The abort button of the restore screen: restores no further tabs.
 */
class FolderSelectionListener extends SelectionAdapter {

	final DockManager owner;

	FolderSelectionListener(DockManager owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Any click aborts; the event itself is not inspected.
		owner.abortRestore();
	}
}
