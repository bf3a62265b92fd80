/*
 * Declares a credential store keyed by name, whose writes and deletes may throw while its lookups
 * and listings declare no exceptions.
 */
package t3.eldanex.gui.store;

import java.util.List;
import java.util.Set;

/**
 * A store of named credentials.
 */
public interface CredentialStoreApi {

	void putCredential(String credentialName, Object credential) throws Exception;

	void deleteCredential(String name) throws Exception;

	boolean hasCredential(String credentialName);

	Object getCredential(String credentialName);

	List listCredentials();

	Set credentialNames();
}
