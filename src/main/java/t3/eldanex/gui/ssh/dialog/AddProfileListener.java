/*
 * Handles the add button by starting the panel's add-profile flow, which reloads the table itself.
 */
package t3.eldanex.gui.ssh.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddProfileListener extends SelectionAdapter {
  final SshCredentialPanel panel;

  AddProfileListener(SshCredentialPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.addProfile();
  }
}
