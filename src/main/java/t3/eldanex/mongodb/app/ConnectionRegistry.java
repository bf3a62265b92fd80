package t3.eldanex.mongodb.app;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import eldanex.gui.MainWindow;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;

/**
 * The connections the program has open, one per saved connection, opened on first use. It also remembers the
 * saved connections that were removed or forgotten while tabs still referred to them.
 */
public class ConnectionRegistry {

	private final Map<UUID, ServerConnection> open = new LinkedHashMap<>();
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
		if (connection != null && connection.isConnected()) {
			return connection;
		}
		Connection2 config = ConnectionManager.getInstance().getConnection(id);
		if (config == null) {
			fail("There is no saved connection with id " + id + ".", interactive);
			return null;
		}
		try {
			connection = ServerConnection.open(config);
		} catch (ConnectionException e) {
			Logger.warn(e, "Cannot open connection {}", config.getDisplayName());
			fail(e.getMessage(), interactive);
			return null;
		}
		open.put(id, connection);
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
			if (connection.isConnected()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Closes every open connection.
	 */
	public synchronized void closeAll() {
		for (ServerConnection connection : open.values()) {
			connection.close();
		}
		open.clear();
	}

	private static void fail(String message, boolean interactive) {
		if (interactive) {
			Display.getDefault().syncExec(() -> MessageDialog.openError(MainWindow.getShell(), "Connection failed", message));
		}
	}
}
