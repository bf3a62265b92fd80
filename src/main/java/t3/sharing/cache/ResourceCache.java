package t3.sharing.cache;

import t3.sharing.account.AccountClient;
import t3.sharing.model.Resource;

/**
 * The shared resources of the signed-in account, looked up by their hex object id.
 */
public final class ResourceCache {
	public static final ResourceCache INSTANCE = new ResourceCache();

	private ResourceCache() {
	}

	/**
	 * The resource with the given hex id, or null when the account shares none.
	 */
	public Resource getResource(String hexId) {
		// Nothing is kept; every lookup asks the service again.
		return AccountClient.getResource(hexId);
	}
}
