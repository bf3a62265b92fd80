package t3.utils.export.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.MenuOption;

class OpenItemListener extends SelectionAdapter {

	final MenuOption item;
	final RestoreOptionsPage owner;

	OpenItemListener(RestoreOptionsPage owner,
					 MenuOption item) {
		this.owner = owner;
		this.item = item;
	}

	/**
	 * Applies the menu option captured at construction to the restore page.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.applyOption(item);
	}

}
