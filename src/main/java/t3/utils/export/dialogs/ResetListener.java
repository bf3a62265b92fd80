/*
 * Selection listener that resets its ExportOptionsPage and then recomputes page completeness, so
 * the wizard reflects the reset values.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetListener extends SelectionAdapter {

	final ExportOptionsPage owner;

	ResetListener(ExportOptionsPage owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {
		owner.reset();
		owner.updatePageComplete();
	}

}
