package t3.sharing;

import org.bson.types.ObjectId;

/**
 * A team shared folder and the role the signed-in account has in it.
 */
public class SharedFolder {
	private final ObjectId id;
	private final String name;
	private final SharedFolderRole role;

	public SharedFolder(ObjectId id, String name, SharedFolderRole role) {
		this.id = id;
		this.name = name;
		this.role = role;
	}

	public ObjectId getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public SharedFolderRole getRole() {
		return role;
	}

	public boolean canWrite() {
		// Only READ denies writing; ADMIN, WRITE and a null role all allow it.
		return role != SharedFolderRole.READ;
	}
}
