package t3.sharing.cache;

import java.util.List;

import t3.sharing.SharedFolder;
import t3.sharing.account.AccountClient;

/**
 * The team shared folders of the signed-in account, read again from the account service once marked outdated.
 */
public final class SharedFolderCache {
	public static final SharedFolderCache INSTANCE = new SharedFolderCache();

	private List<SharedFolder> folders = List.of();
	/**
	 * Starts outdated, so the first read fetches.
	 */
	private boolean outdated = true;

	private SharedFolderCache() {
	}

	public synchronized void setCacheOutdated() {
		outdated = true;
	}

	public synchronized List<SharedFolder> getSharedFolders() {
		if (outdated) {
			// A failed read gives an empty list yet clears the flag, so the list stays empty until
			// marked outdated again.
			folders = AccountClient.getSharedFolders();
			outdated = false;
		}
		return folders;
	}
}
