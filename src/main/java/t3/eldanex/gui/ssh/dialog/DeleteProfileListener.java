/*
 * When its widget is selected, calls the owner's deleteProfile and then updateButtonStates, so the
 * buttons match the remaining profiles.
 */
package t3.eldanex.gui.ssh.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteProfileListener extends SelectionAdapter {

	final SshCredentialPanel owner;

	DeleteProfileListener(SshCredentialPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		owner.deleteProfile();
		owner.updateButtonStates();
	}

}
