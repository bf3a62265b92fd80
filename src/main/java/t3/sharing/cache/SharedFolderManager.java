package t3.sharing.cache;

import org.bson.types.ObjectId;

import t3.sharing.SharedFolder;

/**
 * Looks up a shared folder of the signed-in account by its id.
 */
public final class SharedFolderManager {
	public static final SharedFolderManager INSTANCE = new SharedFolderManager();

	private SharedFolderManager() {
	}

	/**
	 * The folder with the given id, or null when the account has no such folder.
	 */
	public SharedFolder getSharedFolder(ObjectId id) {
		// May read the service when the cache is outdated. A null id matches no folder.
		return SharedFolderCache.INSTANCE.getSharedFolders().stream().filter(f -> f.getId().equals(id)).findFirst().orElse(null);
	}
}
