/*
 * Selection listener that calls remove on its ExportOptionsPage each time the widget is selected.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveListener extends SelectionAdapter {

	final ExportOptionsPage owner;

	RemoveListener(ExportOptionsPage owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {
		owner.remove();
	}

}
