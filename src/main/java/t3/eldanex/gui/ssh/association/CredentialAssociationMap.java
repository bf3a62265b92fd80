/*
 * Links SSH credential names to the connections that use them, keeping each name's set of
 * connection UUIDs as the stored value in the wrapped store. An in-memory reverse map from
 * connection UUID to credential name sits alongside it. Lookups check that map first and otherwise
 * scan every stored set, caching any hit. Assign, unassign and rename write the updated sets
 * through to the store and then bring the reverse map into line, so the two stay in step only when
 * all changes go through these methods.
 */
package t3.eldanex.gui.ssh.association;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import t3.eldanex.gui.ssh.credential.ForwardingCredentialStore;
import t3.eldanex.gui.store.CredentialStore;

public class CredentialAssociationMap extends ForwardingCredentialStore {

  /**
   * Reverse cache from connection UUID to credential name. It is filled lazily by lookups and
   * eagerly by assign and rename, and entries are removed only by unassign.
   */
  private final Map credentialByConnection = new HashMap<>();

  public CredentialAssociationMap(CredentialStore store) {
    super(store);
  }

  public String findCredentialNameOf(UUID connectionUid) {
    if (credentialByConnection.containsKey(connectionUid)) {
      return (String) credentialByConnection.get(connectionUid);
    }

    // On a cache miss, every stored name is scanned, and the first set containing the UUID
    // supplies the answer, which is then cached.
    for (String credentialName : (Set<String>) credentialNames()) {
      Set connectionUids = (Set) getCredential(credentialName);
      if (connectionUids.contains(connectionUid)) {
        credentialByConnection.put(connectionUid, credentialName);
        return credentialName;
      }
    }

    // Misses are not cached, so a UUID with no credential is rescanned on every call.
    return null;
  }

  public int countConnections(String name) {
    // An unknown name has no stored set and counts as 0.
    return Optional.ofNullable((Set) getCredential(name)).map(Set::size).orElse(0);
  }

  public void assign(String name, UUID connectionUid) throws Exception {
    Set connectionUids = (Set) getCredential(name);
    // The first assignment under a name starts a new set. Adding a UUID that is already present
    // leaves the set unchanged.
    if (connectionUids == null) {
      connectionUids = new HashSet();
    }
    connectionUids.add(connectionUid);
    // The updated set is written back through the store before the cache is touched, so a failing
    // put leaves the cache as it was.
    putCredential(name, connectionUids);
    credentialByConnection.put(connectionUid, name);
  }

  public void unassign(String name, UUID connectionUid) throws Exception {
    Set connectionUids = (Set) getCredential(name);
    // An unknown name is ignored, and the cache entry for the UUID is also left in place.
    if (connectionUids == null) {
      return;
    }
    connectionUids.remove(connectionUid);
    // Removing the last UUID deletes the whole entry, so hasCredential then reports false and
    // countConnections reports 0.
    if (connectionUids.isEmpty()) {
      deleteCredential(name);
    } else {
      putCredential(name, connectionUids);
    }
    credentialByConnection.remove(connectionUid);
  }

  @Override
  public synchronized void renameCredential(String oldName, String newName) throws Exception {
    // Renaming a name that has no entry does nothing.
    if (!hasCredential(oldName)) {
      return;
    }

    // The UUIDs are snapshotted before the store rename, so re-pointing the cache does not depend
    // on what the store holds under either name afterwards.
    List connectionUids = new ArrayList<>((Collection) getCredential(oldName));
    super.renameCredential(oldName, newName);

    for (UUID uid : (List<UUID>) connectionUids) {
      credentialByConnection.put(uid, newName);
    }
  }
}
