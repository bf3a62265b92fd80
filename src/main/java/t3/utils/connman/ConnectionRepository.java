package t3.utils.connman;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.connman.repository.CollectionConfig;

/**
 * The saved connections of one kind and what the program does with them; the base of {@link ConnectionManager}
 * and {@link SqlConnectionHandler}.
 */
public abstract class ConnectionRepository<T extends ConnectionInfo> {

	private final Class<T> type;
	private final CollectionConfig store;

	protected ConnectionRepository(File file, Class<T> type) {
		this.type = type;
		store = new CollectionConfig(file, type);
	}

	/**
	 * @return the saved connection or group, or null
	 */
	public T getConnection(UUID id) {
		return type.cast(store.findById(id));
	}

	public boolean contains(UUID id) {
		return store.contains(id);
	}

	public CollectionConfig connections() {
		return store;
	}

	public CollectionConfig getConnectionRegistry() {
		return store;
	}

	public CollectionConfig getRepository() {
		return store;
	}

	/**
	 * Saves a new or changed connection.
	 */
	public void save(T connection) {
		store.put(connection);
		store.save();
	}

	/**
	 * Asks whether to delete the connections, and deletes them.
	 *
	 * @return whether they were deleted
	 */
	public boolean delete(List<? extends T> connections, Shell shell) {
		if (connections.isEmpty()) {
			return false;
		}
		String question = connections.size() == 1
				? "Delete \"" + connections.get(0).getName() + "\"" + (connections.get(0).isGroup() ? " and all connections in it?" : "?")
				: "Delete these " + connections.size() + " entries?";
		if (!MessageDialog.openConfirm(shell, "Delete", question)) {
			return false;
		}
		for (T connection : connections) {
			store.remove(connection.getId());
		}
		store.save();
		return true;
	}
}
