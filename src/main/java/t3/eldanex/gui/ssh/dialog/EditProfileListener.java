/*
 * Handles the edit button by running the panel's edit flow and then recomputing button enablement
 * against the reloaded table.
 */
package t3.eldanex.gui.ssh.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditProfileListener extends SelectionAdapter {
  final SshCredentialPanel panel;

  EditProfileListener(SshCredentialPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.editProfile();
    panel.updateButtonStates();
  }
}
