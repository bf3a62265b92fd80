/*
 * Base for tab content that uses one server connection, restored from the settings key
 * 'connectionId'. queueConnectionLoad defers loadConnectionById until the tab is active. The load
 * parses the id, checks MainWindow's registry for a forgotten id and then asks ConnectionManager;
 * on failure it returns null after showing a dialog or switching the tab to read-only.
 * loadConnectionAsync is a display-thread variant that takes a UUID directly.
 */
package t3.utils.tabfolder.support;

import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import eldanex.gui.MainWindow;
import t3.eldanex.mongodb.app.ConnectionRegistry;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.export.dialogs.ConnectionMessages;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.session.SettingsMap;
import t3.utils.widgets.DisplayDpi;

public abstract class ConnectionTab extends AbstractConnectionTab {

	public ConnectionTab(Composite parent, int style, ServerConnection connection) {
		super(parent, style, connection);
	}

	/**
	 * onLoaded runs only when a connection was found, and a null onLoaded is accepted.
	 */
	protected final void queueConnectionLoad(
		SettingsMap settings,
		Consumer<ServerConnection> onLoaded,
		String name
		) {
		queueUntilActive(() -> {
			final ServerConnection connection = loadConnectionById(settings, name);
			if (connection != null && onLoaded != null) {
				onLoaded.accept(connection);
			}
		});
	}

	/**
	 * A missing key returns null with no side effects. The stored value is cast to String and
	 * parsed as a UUID. An id unknown to ConnectionManager is forgotten in the registry and the
	 * tab becomes read-only, so a later load of the same settings takes the isForgotten branch and
	 * returns null without a dialog.
	 */
	protected final ServerConnection loadConnectionById(SettingsMap configStore, String name) {
		Object connectionId = configStore.get("connectionId");
		if (connectionId == null) {
			return null;
		}

		final UUID connId = UUID.fromString((String) connectionId);

		ConnectionRegistry registry = MainWindow.getInstance().getConnections();

		if (registry.isForgotten(connId)) {
			makeReadOnly();
			return null;
		}
		setConnectionId(connId);

		if (ConnectionManager.getInstance().contains(connId)) {
			final ServerConnection c = MainWindow.getInstance().getConnections().getConnection(connId, false);
			if (c != null) {
				setConnection(c);
				return c;
			} else {
				MessageDialogs.showError(
					MainWindow.getShell(),
					ConnectionMessages.connectionOpenFailed(name),
					ConnectionMessages.connectionReopenFailed(name)
				);
			}
		} else {
			registry.forget(connId);
			makeReadOnly();
			MessageDialogs.showError(
				MainWindow.getShell(),
				ConnectionMessages.connectionNotFound(name),
				ConnectionMessages.connectionNoLongerSaved(name)
			);
		}
		return null;
	}

	/**
	 * State is saved only while a connection is set, so a tab whose load failed writes nothing
	 * through the base class.
	 */
	@Override
	protected void saveState2(SettingsMap settings) {
		if (getConnection() != null) {
			super.saveState2(settings);
		}
	}

	protected void loadConnectionAsync(UUID connId, Consumer<ServerConnection> connectionConsumer, String name) {
		DisplayDpi.runOnDisplay(() -> {
			setConnectionId(connId);
			if (ConnectionManager.getInstance().contains(connId)) {
				final ServerConnection c = MainWindow.getInstance().getConnections().getConnection(connId, false);
				setConnection(c);
				connectionConsumer.accept(c);
			} else {
				MessageDialogs.showError(
					MainWindow.getShell(),
					ConnectionMessages.connectionNotFound(name),
					ConnectionMessages.connectionNoLongerSaved(name)
				);
			}
		});
	}
}
