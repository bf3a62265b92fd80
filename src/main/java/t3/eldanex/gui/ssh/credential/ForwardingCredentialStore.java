/*
 * Passes every credential store call straight through to one wrapped CredentialStore, so
 * subclasses can add behaviour around individual operations while storage stays in the wrapped
 * store. Rename is not part of the interface; it is exposed only to subclasses, and
 * CredentialAssociationMap widens it to public. Only rename is synchronized, and it locks this
 * wrapper rather than the wrapped store.
 */
package t3.eldanex.gui.ssh.credential;

import java.util.List;
import java.util.Set;

import t3.eldanex.gui.store.CredentialStore;
import t3.eldanex.gui.store.CredentialStoreApi;

public abstract class ForwardingCredentialStore implements CredentialStoreApi {

  private final CredentialStore store;

  public ForwardingCredentialStore(CredentialStore store) {
    this.store = store;
  }

  /**
   * Locks on the wrapper instance, so two wrappers around the same store do not exclude each
   * other.
   */
  protected synchronized void renameCredential(String oldName, String newName) throws Exception {
    this.store.renameCredential(oldName, newName);
  }

  @Override
  public void putCredential(String credentialName, Object credential) throws Exception {
    this.store.putCredential(credentialName, credential);
  }

  @Override
  public void deleteCredential(String name) throws Exception {
    this.store.deleteCredential(name);
  }

  @Override
  public boolean hasCredential(String credentialName) {
    return this.store.hasCredential(credentialName);
  }

  @Override
  public Object getCredential(String credentialName) {
    return this.store.getCredential(credentialName);
  }

  @Override
  public List listCredentials() {
    return this.store.listCredentials();
  }

  @Override
  public Set credentialNames() {
    return this.store.credentialNames();
  }
}
