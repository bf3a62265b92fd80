/*
 * Manages SSH profiles stored by name, by forwarding to a file store, and ties them to connections
 * through a separate association map and the connection repository. To assign, the code checks
 * that the profile exists and that the connection is in the repository, skips connections already
 * on that profile, and detaches each connection from any previous profile. It then records the
 * link, sets the profile on the connection and saves it. Updates rename the profile in both stores
 * when the name changed, then push the new profile to every linked connection and drop links to
 * connections no longer in the repository. Create, update, remove and assign each log a telemetry
 * event carrying the profile's connection count.
 */
package t3.eldanex.gui.ssh.credential;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.ssh.association.CredentialAssociationMap;
import t3.eldanex.gui.credential.SshProfile;
import t3.eldanex.gui.store.CredentialFileStore;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.connman.Connection2;
import t3.utils.connman.repository.CollectionConfig;

public class SshCredentialManager extends ForwardingCredentialStore {

  /**
   * The connection repository, used both to confirm that connections exist and to save the ones
   * that change.
   */
  protected final CollectionConfig connections;
  protected final CredentialAssociationMap associations;

  /**
   * Package-private, so instances come from SshCredentialService, which supplies the profile store
   * and association map.
   */
  SshCredentialManager(CredentialFileStore store,
                       CollectionConfig connections,
                       CredentialAssociationMap associations) {
    super(store);
    this.connections = connections;
    this.associations = associations;
  }

  public void assignCredentialToConnections(SshProfile credential,
                                            List<Connection2> connections,
                                            String registeredFrom) throws Exception {
    // Emits one telemetry event for the whole batch, and only when at least one connection
    // actually changed. The count is the profile's total after the batch, not the number changed.
    boolean isHappened = false;
    for (Connection2 connection : connections) {
      boolean tmpIsHappened = applyAssignment(credential, connection);
      if (!isHappened && tmpIsHappened) isHappened = true;
    }
    if (isHappened) {
      TelemetryLogger.INSTANCE.logSshCredentialEvent(registeredFrom, CredentialAction.ASSIGN,
              countConnections(credential.getName()));
    }
  }

  public void assignCredentialToConnection(SshProfile credential, UUID connectionUid,
                                           String registeredFrom) throws Exception {
    // An unknown UUID is logged and ignored, without telemetry.
    Connection2 connection = (Connection2) this.connections.findById(connectionUid);
    if (connection == null) {
      Logger.error("Connection with connection UUID of "
              + connectionUid + " does not exist!");
      return;
    }
    assignCredential(credential, connection, registeredFrom);
  }

  public void assignCredential(SshProfile credential, Connection2 connection,
                               String registeredFrom) throws Exception {
    if (applyAssignment(credential, connection)) {
      TelemetryLogger.INSTANCE.logSshCredentialEvent(registeredFrom, CredentialAction.ASSIGN,
              countConnections(credential.getName()));
    }
  }

  /**
   * Returns true only when the link changed. It returns false when the profile is missing, when
   * the connection is absent from the repository, or when the connection is already on this
   * profile.
   */
  private boolean applyAssignment(SshProfile credential, Connection2 connection) throws Exception {
    if (!hasCredential(credential.getName())) {
      Logger.error("Credential with the name " + credential.getName() + " does not exist!");
      return false;
    }

    // Existence is checked by id against the repository, not against the passed object.
    if (this.connections.findById(connection.getId()) == null) {
      Logger.error("Credential " + credential.getName()
              + "cannot be assigned because connection "
              + connection.getName() + " does not exist in the repository!");
      return false;
    }

    String name = associations.findCredentialNameOf(connection.getId());
    // Re-assigning to the same profile is a no-op, so nothing is saved and no event is logged.
    if (credential.getName().equals(name))
      return false;

    if (name != null) {
      // A connection keeps at most one profile through this path. For example, moving a connection
      // from profile A to B first removes it from A's set, and if that was A's only connection,
      // A's association entry is deleted.
      unassignConnection(name, connection.getId());
    }

    associations.assign(credential.getName(), connection.getId());
    connection.setCredential(credential);
    // Only this one connection is saved.
    this.connections.saveAll(List.of(connection));
    return true;
  }

  public void updateCredential(String originName,
                               SshProfile credential, String registeredFrom) throws Exception {
    // On a rename, the profile store is renamed first and the association store only if it has
    // links. The put below then overwrites the renamed entry with the edited profile.
    if (!originName.equals(credential.getName())) {
      renameCredential(originName, credential.getName());
      if (associations.hasCredential(originName)) {
        associations.renameCredential(originName, credential.getName());
      }
    }
    putCredential(credential.getName(), credential);
    updateConnections(credential, registeredFrom);
  }

  public void createCredential(SshProfile credential, String registeredFrom) throws Exception {
    // A null name is rejected, and an existing name is rejected without being overwritten. A new
    // profile has no connections, so its event reports 0.
    if (credential.getName() == null) {
      Logger.error("credential or credential.getName() cannot be null!");
      return;
    }
    if (hasCredential(credential.getName())) {
      Logger.error("A credential with the name " + credential.getName() + " exists already!");
      return;
    }

    putCredential(credential.getName(), credential);
    TelemetryLogger.INSTANCE.logSshCredentialEvent(registeredFrom, CredentialAction.CREATE, 0);
  }

  public void deleteCredential(SshProfile credential, String registeredFrom) throws Exception {
    if (credential == null) {
      Logger.error("credential cannot be null!");
      return;
    }
    // The count is taken before the links are removed, so the REMOVE event reports how many
    // connections lost the profile.
    int c = 0;

    if (associations.hasCredential(credential.getName())) {
      c = countConnections(credential.getName());
      // Iterates over a copy because each unassign removes from the stored set.
      for (UUID uid : new ArrayList<UUID>((Collection<UUID>) associations.getCredential(credential.getName()))) {
        unassignConnection(credential.getName(), uid);
      }
      associations.deleteCredential(credential.getName());
    }
    // Calls the single-argument store delete inherited from the forwarding base, not this method.
    deleteCredential(credential.getName());
    TelemetryLogger.INSTANCE.logSshCredentialEvent(registeredFrom, CredentialAction.REMOVE, c);
  }

  /**
   * Only the association map changes here; no connection is modified or saved.
   */
  public void unassignConnection(String credentialName, UUID connectionUid) throws Exception {
    associations.unassign(credentialName, connectionUid);
  }

  public void clearCredentialOf(Connection2 connection) throws Exception {
    String name = getCredentialName(connection.getId());
    // A null or empty name means the connection has no profile, so nothing is unassigned.
    if (name != null && !name.isEmpty()) {
      unassignConnection(name, connection.getId());
    }
  }

  public List searchCredentials(String filterText) {
    // the filter text is matched literally, not as a regular expression
    return ((Set<String>) credentialNames()).stream()
            .filter((x) -> x.matches(".*" + Pattern.quote(String.valueOf(filterText)) + ".*"))
            .toList();
  }

  public SshProfile getCredentialOf(UUID connectionUid) {
    // Returns null for a null UUID or an unlinked connection. Otherwise it returns whatever the
    // profile store holds under the linked name.
    if (connectionUid == null) {
      return null;
    }

    String name = associations.findCredentialNameOf(connectionUid);
    if (name == null) {
      return null;
    }
    return (SshProfile) getCredential(name);
  }

  public String getCredentialName(UUID connectionUid) {
    return associations.findCredentialNameOf(connectionUid);
  }

  public boolean isAssigned(String credentialName, UUID connectionUid) {
    // The short-circuit stops the set cast from running when the name has no links.
    return associations.hasCredential(credentialName) && ((Set) associations.getCredential(credentialName)).contains(connectionUid);
  }

  public int countConnections(String credentialName) {
    return associations.countConnections(credentialName);
  }

  public List getConnectionsOf(String credentialName) {
    // Returns a fresh mutable list. It is empty when the profile is missing from either store.
    if (!hasCredential(credentialName)) {
      return new ArrayList();
    }

    if (!associations.hasCredential(credentialName)) {
      return new ArrayList();
    }

    return new ArrayList((Collection) associations.getCredential(credentialName));
  }

  private void updateConnections(SshProfile credential, String registeredFrom) throws Exception {
    if (credential == null) {
      return;
    }

    Collection connections = new ArrayList();
    // A profile with no links still logs an UPDATE event, with a count of 0.
    if (!associations.hasCredential(credential.getName())) {
      TelemetryLogger.INSTANCE.logSshCredentialEvent(registeredFrom, CredentialAction.UPDATE,
              countConnections(credential.getName()));
      return;
    }

    // Iterates over a copy because stale links are unassigned inside the loop. A UUID the
    // repository no longer knows is treated as stale.
    for (UUID uid : new ArrayList<UUID>((Collection<UUID>) associations.getCredential(credential.getName()))) {
      Connection2 connection = (Connection2) this.connections.findById(uid);
      if (connection == null) {
        unassignConnection(credential.getName(), uid);
      } else {
        connection.setCredential(credential);
        connections.add(connection);
      }
    }

    // When every link was stale, nothing is saved and no event is logged.
    if (connections.isEmpty()) {
      return;
    }
    this.connections.saveAll(connections);
    TelemetryLogger.INSTANCE.logSshCredentialEvent(registeredFrom, CredentialAction.UPDATE,
            countConnections(credential.getName()));

  }
}
