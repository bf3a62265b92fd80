/*
 * Copies the page checkbox's state into the options' enabled flag, then refreshes the controls and
 * page completeness in that order so both see the new flag.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionChangeListener extends SelectionAdapter {

	final ExportOptionsPage owner;

	SelectionChangeListener(ExportOptionsPage owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.options.enabled = owner.checkbox
				.getSelection();
		owner.updateControls();
		owner.updatePageComplete();
	}

}
