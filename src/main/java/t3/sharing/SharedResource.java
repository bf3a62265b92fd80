package t3.sharing;

import org.bson.types.ObjectId;

import t3.sharing.model.Resource;

/**
 * A resource in a team shared folder, with the read-only lock a member may have set on it.
 */
public class SharedResource extends Resource {
	private final ObjectId sharedFolderId;
	/**
	 * AccountClient passes null when the service reports no lock owner.
	 */
	private final Lock lock;

	public SharedResource(ObjectId objectId, Metadata metadata, ObjectId sharedFolderId, Lock lock) {
		super(objectId, metadata);
		this.sharedFolderId = sharedFolderId;
		this.lock = lock;
	}

	public ObjectId getSharedFolderId() {
		return sharedFolderId;
	}

	public Lock getLock() {
		return lock;
	}

	/**
	 * A read-only lock and the account that set it.
	 */
	public static class Lock {
		/**
		 * The owner exactly as the service sent it.
		 */
		private final String owner;

		public Lock(String owner) {
			this.owner = owner;
		}

		public String getOwner() {
			return owner;
		}
	}
}
