package t3.utils.connman;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import eldanex.gui.MainWindow;
import t3.utils.connman.lookup.ConnectionLookup;
import t3.utils.connman.repository.CollectionConfig;
import t3.utils.gui.dialogs.NameInputDialog;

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
		// Null when no entry has the id. An entry of another class under the id throws
		// ClassCastException.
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
		// Writes the whole store to disk on every call.
		store.put(connection);
		store.save();
	}

	/**
	 * Asks whether to delete the connections, and deletes them.
	 *
	 * @return whether they were deleted
	 */
	public boolean delete(List<? extends T> connections, Shell shell) {
		// An empty list asks nothing and changes nothing.
		if (connections.isEmpty()) {
			return false;
		}
		// A single entry is named in the question. Several are only counted.
		String question = connections.size() == 1
				? "Delete \"" + connections.get(0).getName() + "\"" + (connections.get(0).isGroup() ? " and all connections in it?" : "?")
				: "Delete these " + connections.size() + " entries?";
		if (!MessageDialog.openConfirm(shell, "Delete", question)) {
			return false;
		}
		// All entries are removed before a single write, so a cancelled confirm leaves the file
		// untouched.
		for (T connection : connections) {
			store.remove(connection.getId());
		}
		store.save();
		return true;
	}

	public ConnectionLookup getLookup() {
		return new ConnectionLookup(this);
	}

	/**
	 * The entry {@link #edit(UUID, ConnectionInfo)} edits when no saved entry has the id: a new one.
	 */
	public abstract T getFallback();

	/**
	 * Opens the editor of the saved entry with the id, or of the fallback when none has it, and saves it on OK.
	 *
	 * @return whether it was saved
	 */
	public boolean edit(UUID id, T fallback) {
		// The fallback is edited only when no saved entry has the id. On OK it is saved as a new
		// entry.
		T connection = contains(id) ? getConnection(id) : fallback;
		if (!openEditor(connection)) {
			return false;
		}
		save(connection);
		return true;
	}

	/**
	 * Shows the entry in its editor, which writes the changes into it.
	 *
	 * @return whether the changes were accepted
	 */
	protected abstract boolean openEditor(T connection);

	/**
	 * Asks for a new name of the entry, one no other entry of the group has (null: the entry's own group), and
	 * saves it.
	 *
	 * @return whether it was renamed
	 */
	public boolean rename(T connection, ConnectionInfo group) {
		// The name must be unique among the entries that share this parent id. A null parent id
		// means the top level.
		UUID parentId = group == null ? connection.getParentId() : group.getId();
		NameInputDialog dialog = new NameInputDialog(MainWindow.getShell(), "Rename", "Please enter the new name",
				connection.getName(), name -> {
					if (name.trim().isEmpty()) {
						return "Given name is blank, please enter a non-blank name.";
					}
					for (ConnectionInfo other : store.getAll()) {
						// The entry is compared by identity, so keeping its own name is allowed.
						// Names are compared trimmed and case-sensitively.
						if (other != connection && Objects.equals(other.getParentId(), parentId)
								&& other.getName().equals(name.trim())) {
							return "Given name already exists";
						}
					}
					return null;
				});
		if (dialog.open() != Window.OK) {
			return false;
		}
		// Stored trimmed, which is the same form the check above used.
		connection.rename(dialog.getValue().trim());
		save(connection);
		return true;
	}
}
