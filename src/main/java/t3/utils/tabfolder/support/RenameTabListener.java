/*
 * Handles the rename entry of a tab's context menu: it asks for a new name, sets that name as the
 * tab text and then passes the tab to each of the tab's named callbacks.
 */
package t3.utils.tabfolder.support;

import java.util.Collection;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;

import t3.utils.gui.dialogs.NameInputDialog;
import t3.utils.widgets.DisplayDpi;

class RenameTabListener extends SelectionAdapter {
	final Menu menu;
	final DockTabItem tab;
	final TabMenuListener manager;

	RenameTabListener(TabMenuListener tabMenuManager, Menu menu2, DockTabItem tab2) {
		this.manager = tabMenuManager;
		this.menu = menu2;
		this.tab = tab2;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		InputDialog dlg = new NameInputDialog(menu.getShell(), "Rename Tab", "Please enter a name for the tab:", tab.getText(), DisplayDpi.getValidator());
		// Only a confirmed dialog changes anything; cancelling leaves the tab text and its
		// callbacks untouched.
		if(dlg.open() == IDialogConstants.OK_ID) {
			tab.setText(dlg.getValue());
			// Each callback receives the renamed tab, so it can read the new text from it.
			Collection callbacks = tab.namedCallbacks.values();
			callbacks.forEach((Consumer<TabItemConsumer>) tic -> tic.accept(tab));
		}
	}
}
