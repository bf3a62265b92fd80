/*
 * Resolves shared connection references against the global connection repository of
 * ConnectionManager. The generic lookup simply delegates to the typed finder, so it answers with
 * the repository's Connection2 objects. The owning dialog is kept with the lookup.
 */
package t3.eldanex.gui.ssh.dialog;

import org.eclipse.swt.widgets.Composite;

import t3.sharing.QuickShareInvite;
import t3.sharing.menu.ref.ConnectionRef;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionLookupBase;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.Connection2;

class SshConnectionLookup extends ConnectionLookupBase {
  final AssignConnectionsDialog owner;

  SshConnectionLookup(AssignConnectionsDialog owner, Composite parent,
                      boolean askHostFile, QuickShareInvite invite, boolean returnClones) {
    super(parent, askHostFile, invite, returnClones);
    this.owner = owner;
  }

  public Connection2 findConnection(ConnectionRef ref) {
    // Returns whatever the repository returns for the reference, cast to Connection2.
    return (Connection2) ConnectionManager.getInstance().connections().findByRef(ref);
  }

  @Override
  public ConnectionInfo lookup(ConnectionRef ref) {
    return findConnection(ref);
  }
}
