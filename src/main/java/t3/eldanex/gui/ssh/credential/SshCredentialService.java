/*
 * Holds the single SSH credential manager for the application in a static field. Initialization
 * builds two file-backed stores in the same named store under different resolved keys: one holds
 * profiles and the other holds profile-to-connection links. Before initialize, or after reset,
 * getInstance returns an empty Optional and logs a debug line. None of the methods are
 * synchronized.
 */
package t3.eldanex.gui.ssh.credential;

import java.util.Optional;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.ssh.association.CredentialAssociationMap;
import t3.eldanex.gui.store.CredentialFileStore;
import t3.eldanex.gui.store.SshCredentialStorage;
import app.utils.FileBackedStore;
import app.utils.ResourcePaths;
import t3.utils.connman.repository.CollectionConfig;

public final class SshCredentialService {

    private SshCredentialService() {
    }
    /**
     * The store name shared by both stores; the two keys below keep the profile and link data
     * apart within it.
     */
    private static final String STORE_NAME = "3t.credentials";
    private static final String CREDENTIALS_KEY = "studio3t.ssh_credentials.list";
    private static final String ASSOCIATIONS_KEY = "studio3t.ssh_credential_associations.list";

    private static SshCredentialManager instance = null;

    /**
     * Drops the manager; getInstance stays empty until initialize runs again.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Each call replaces any earlier manager with one built on fresh stores and the given
     * repository.
     */
    public static void initialize(CollectionConfig connections) throws Exception {
        instance = new SshCredentialManager(
                new SshCredentialStorage(new FileBackedStore(STORE_NAME),
                        ResourcePaths.resolve(CREDENTIALS_KEY)),
                connections,
                new CredentialAssociationMap(new CredentialFileStore(new FileBackedStore(STORE_NAME),
                        ResourcePaths.resolve(ASSOCIATIONS_KEY))));
    }

    public static Optional getInstance() {
        if (instance == null)
            Logger.debug("SSH CREDENTIAL IS NOT AVAILABLE.");
        return Optional.ofNullable(instance);
    }
}
