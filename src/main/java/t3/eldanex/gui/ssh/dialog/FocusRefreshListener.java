/*
 * Refreshes the owning panel's button states whenever the widget it is attached to gains focus.
 */
package t3.eldanex.gui.ssh.dialog;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRefreshListener extends FocusAdapter {

	final SshCredentialPanel owner;

	FocusRefreshListener(SshCredentialPanel owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {

		owner.updateButtonStates();
	}
}
