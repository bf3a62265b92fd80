package t3.sharing.model;

import org.bson.types.ObjectId;

/**
 * A saved item (query, connection, task) as the sharing service keeps it: its id and where it is stored.
 */
public class Resource {
	private final ObjectId objectId;
	private final Metadata metadata;

	public Resource(ObjectId objectId, Metadata metadata) {
		this.objectId = objectId;
		this.metadata = metadata;
	}

	public ObjectId getObjectId() {
		return objectId;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	/**
	 * Where a resource is stored: a local folder, or a team shared folder.
	 */
	public static class Metadata {
		private final String folderUuid;
		private final String sharedFolderUuid;

		public Metadata(String folderUuid, String sharedFolderUuid) {
			this.folderUuid = folderUuid;
			this.sharedFolderUuid = sharedFolderUuid;
		}

		public boolean isShared() {
			// Shared exactly when a shared folder id is set. The folder id may be null then, as
			// AccountClient builds it.
			return sharedFolderUuid != null;
		}

		public String getFolderUuid() {
			return folderUuid;
		}

		public String getSharedFolderUuid() {
			return sharedFolderUuid;
		}
	}
}
