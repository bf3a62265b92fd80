/*
 * Keeps the panel's delete, edit and assign buttons in step with the table selection whenever it
 * changes.
 */
package t3.eldanex.gui.ssh.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ProfileSelectionListener extends SelectionAdapter {
  final SshCredentialPanel panel;

  ProfileSelectionListener(SshCredentialPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.updateButtonStates();
  }
}
