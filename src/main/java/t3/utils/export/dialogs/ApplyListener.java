/*
 * Passes a selection on the widget it listens to straight to the owning ImportDialog, which runs
 * its apply step.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyListener extends SelectionAdapter {

	final ImportDialog owner;

	ApplyListener(ImportDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {
		owner.apply();
	}

}
