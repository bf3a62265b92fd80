package t3.utils.connman.lookup;

import t3.folders.ConnectionGroup;
import t3.sharing.SharedFolder;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionRepository;

/**
 * Finds the group of a connection repository that a place of the My Resources tree stands for: the group new
 * connections are created in, and the one the connection manager shows. Null stands for the top level.
 */
public class ConnectionLookup {

	private final ConnectionRepository<?> repository;

	public ConnectionLookup(ConnectionRepository<?> repository) {
		this.repository = repository;
	}

	/**
	 * The connections of a shared folder are kept by the team server, not in this repository: the top level.
	 */
	public ConnectionInfo getByFolder(SharedFolder folder) {
		return getDefault();
	}

	/**
	 * @return the saved group entry, or the top level when the group is not saved in this repository
	 */
	public ConnectionInfo getByGroup(ConnectionGroup group) {
		// A group not saved in this repository falls back to the top level. So does a null group,
		// since instanceof is false for null.
		if (group instanceof ConnectionInfo && repository.contains(((ConnectionInfo) group).getId())) {
			return (ConnectionInfo) group;
		}
		return getDefault();
	}

	/**
	 * Showing all connections means the top level, as for the default.
	 */
	public ConnectionInfo getAll() {
		return getDefault();
	}

	public ConnectionInfo getDefault() {
		// Null stands for the top level, not for "not found".
		return null;
	}
}
