/*
 * Opens the controller's currently selected item, if there is one, in its navigator whenever the
 * widget is selected; an empty selection does nothing.
 */
package eldanex.gui.resources;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ItemSelectionListener extends SelectionAdapter {
	final ResourceController owner;

	ItemSelectionListener(ResourceController owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.getSelection().ifPresent(item -> owner.navigator.open(item));
	}
}
