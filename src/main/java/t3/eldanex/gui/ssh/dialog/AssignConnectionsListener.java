/*
 * When its widget is selected, calls the owner's assignToConnections and then updateButtonStates,
 * so the buttons reflect the result.
 */
package t3.eldanex.gui.ssh.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AssignConnectionsListener extends SelectionAdapter {

	final SshCredentialPanel owner;

	AssignConnectionsListener(SshCredentialPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		owner.assignToConnections();
		owner.updateButtonStates();
	}

}
