/*
 * On each table selection, reads the selected name from the dialog's table and passes it to
 * onProfileSelected. A null name is ignored; this happens when nothing is selected or the first
 * cell is empty.
 */
package t3.eldanex.gui.ssh.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ProfileSelectionListener2 extends SelectionAdapter {

	final SaveSshProfileDialog dialog;

	ProfileSelectionListener2(SaveSshProfileDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		String selected = dialog.profileTable.getSelectedName();

		if (selected != null) {
			dialog.onProfileSelected(selected);
		}
	}
}
