/*
 * Selection listener tied to one ExportOption; when its widget is selected, it has the
 * RestoreOptionsPage apply that option.
 */
package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.ExportOption;

class OpenItemListener extends SelectionAdapter {

	final ExportOption item;
	final RestoreOptionsPage owner;

	OpenItemListener(RestoreOptionsPage owner,
					 ExportOption item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.applyOption(item);
	}

}
