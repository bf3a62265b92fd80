package t3.eldanex.mongodb.app;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import eldanex.gui.MainWindow;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.repository.CollectionConfig;
import t3.utils.tree.TreeNode;

/**
 * The connections the program has open, one per saved connection, opened on first use. It also remembers the
 * saved connections that were removed or forgotten while tabs still referred to them.
 */
public class ConnectionRegistry {

	/**
	 * Keyed by saved connection id. A disconnected entry stays here until openConnection replaces
	 * it or remove drops it.
	 */
	private final Map<UUID, ServerConnection> open = new LinkedHashMap<>();
	/**
	 * Ids stay marked until openConnection opens them again; closeAll leaves these marks.
	 */
	private final Set<UUID> removed = new HashSet<>();
	private final Set<UUID> forgotten = new HashSet<>();

	/**
	 * The open connection of a saved connection, opened now if it is not open yet.
	 *
	 * @param interactive whether a failure is shown to the user
	 * @return the connection, or null when it cannot be opened
	 */
	public synchronized ServerConnection openConnection(UUID id, boolean interactive) {
		ServerConnection connection = open.get(id);
		// Only a live connection is reused; a disconnected one is opened again and replaces the
		// old entry.
		if (connection != null && connection.isConnected()) {
			return connection;
		}
		Connection2 config = ConnectionManager.getInstance().getConnection(id);
		if (config == null) {
			// An id with no saved connection is reported and nothing is stored.
			fail("There is no saved connection with id " + id + ".", interactive);
			return null;
		}
		try {
			connection = ServerConnection.open(config);
		} catch (ConnectionException e) {
			Logger.warn(e, "Cannot open connection {}", config.getDisplayName());
			// On failure the map keeps any earlier disconnected entry, and the removed and
			// forgotten marks are unchanged.
			fail(e.getMessage(), interactive);
			return null;
		}
		open.put(id, connection);
		// A successful open clears both marks, so the id counts as in use again.
		removed.remove(id);
		forgotten.remove(id);
		return connection;
	}

	public ServerConnection getConnection(UUID id, boolean interactive) {
		return openConnection(id, interactive);
	}

	/**
	 * The open connection with a key ({@link ServerConnection#getKey()}); it opens none.
	 *
	 * @return the connection, or null when none with the key is open
	 */
	public synchronized ServerConnection find(String key, boolean interactive) {
		for (ServerConnection connection : open.values()) {
			// Disconnected entries are skipped, so a key of a dropped connection finds nothing.
			if (connection.isConnected() && connection.getKey().equals(key)) {
				return connection;
			}
		}
		return null;
	}

	/**
	 * Closes the connection of a saved connection that is gone, and marks it removed.
	 */
	public synchronized void remove(UUID id) {
		ServerConnection connection = open.remove(id);
		if (connection != null) {
			// Closed before the id is marked removed; an id never opened is still marked.
			connection.close();
		}
		removed.add(id);
	}

	public synchronized boolean isRemoved(UUID id) {
		return removed.contains(id);
	}

	/**
	 * Marks a connection id that is no longer saved, so that it is not looked up again.
	 */
	public synchronized void forget(UUID id) {
		// Marks the id without closing any open connection for it.
		forgotten.add(id);
	}

	public synchronized boolean isForgotten(UUID id) {
		return forgotten.contains(id);
	}

	/**
	 * The number of connections that are open now.
	 */
	public synchronized int getOpenConnectionCount() {
		int count = 0;
		for (ServerConnection connection : open.values()) {
			// Entries that lost their connection stay in the map but are not counted.
			if (connection.isConnected()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The connection selected in the main window's connection tree (or the one of the selected database or
	 * collection), else the only open connection.
	 *
	 * @param interactive whether the user is told when there is none
	 * @return the connection, or null when none is selected and not exactly one is open
	 */
	public ServerConnection getActiveConnection(boolean interactive) {
		ServerConnection connection = null;
		MainWindow window = MainWindow.getInstance();
		// The tree is read without the lock; a missing main window counts as nothing selected.
		Object selected = window == null ? null : window.getSidePanel().getTreeController().getSelectedElement();
		if (selected instanceof TreeNode) {
			// A selected database or collection node gives its own connection.
			connection = ((TreeNode) selected).getConnection();
		} else {
			// The lock is held only while the open connections are scanned.
			synchronized (this) {
				List<ServerConnection> connected = new ArrayList<>();
				for (ServerConnection candidate : open.values()) {
					if (candidate.isConnected()) {
						connected.add(candidate);
					}
				}
				// With none or several connected, no guess is made and the result is null.
				if (connected.size() == 1) {
					connection = connected.get(0);
				}
			}
		}
		if (connection == null && interactive) {
			// syncExec waits until the user closes the message, so the caller resumes only after
			// that.
			Display.getDefault().syncExec(() -> MessageDialog.openInformation(MainWindow.getShell(), "No connection", "Select a connection in the connection tree first."));
		}
		return connection;
	}

	/**
	 * Closes every open connection.
	 */
	public synchronized void closeAll() {
		for (ServerConnection connection : open.values()) {
			// Every entry is closed, including ones that are no longer connected.
			connection.close();
		}
		open.clear();
	}

	/**
	 * The store of the saved connections.
	 */
	public CollectionConfig getConnectionStore() {
		return ConnectionManager.getInstance().connections();
	}

	/**
	 * Lets the user pick one of the saved connections and opens it.
	 *
	 * @param interactive whether a failure to open it is shown to the user
	 * @return the open connection, or null when none was picked or it cannot be opened
	 */
	public ServerConnection selectConnection(boolean interactive) {
		List<Connection2> saved = new ArrayList<>();
		for (ConnectionInfo entry : getConnectionStore().getAll()) {
			// Folders and temporary connections are not offered.
			if (!entry.isGroup() && !entry.isTemporary()) {
				saved.add((Connection2) entry);
			}
		}
		// Sorted once, case-insensitively; names and saved then share the same order, so a list
		// index maps straight back to a connection.
		saved.sort(Comparator.comparing(Connection2::getDisplayName, String.CASE_INSENSITIVE_ORDER));
		String[] names = saved.stream().map(Connection2::getDisplayName).toArray(String[]::new);
		// An array so the listeners can set the choice; -1 means nothing picked.
		int[] chosen = { -1 };
		Dialog dialog = new Dialog(MainWindow.getShell()) {
			@Override
			protected void configureShell(Shell shell) {
				super.configureShell(shell);
				shell.setText("Select Connection");
			}

			@Override
			protected Control createDialogArea(Composite parent) {
				Composite area = (Composite) super.createDialogArea(parent);
				org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
				list.setItems(names);
				GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
				data.widthHint = 320;
				data.heightHint = 200;
				list.setLayoutData(data);
				list.addListener(SWT.Selection, e -> chosen[0] = list.getSelectionIndex());
				// A double click confirms the current choice like OK.
				list.addListener(SWT.DefaultSelection, e -> okPressed());
				return area;
			}
		};
		// OK pressed with no row selected counts as no choice.
		if (dialog.open() != Window.OK || chosen[0] < 0) {
			return null;
		}
		return openConnection(saved.get(chosen[0]).getId(), interactive);
	}

	private static void fail(String message, boolean interactive) {
		if (interactive) {
			// asyncExec does not wait, so a failure inside the synchronized openConnection does
			// not hold the lock while the message is open.
			Display.getDefault().asyncExec(() -> MessageDialog.openError(MainWindow.getShell(), "Connection failed", message));
		}
	}
}
