package t3.utils.export.dialogs;

import java.util.function.Consumer;

import t3.utils.connman.ServerConnection;

/**
 * Hands the connection picked for an import on, or null when the pick is dropped.
 */
class ConnectionSelectionHandler {

	private final Consumer<ServerConnection> onSelected;

	ConnectionSelectionHandler(Consumer<ServerConnection> onSelected) {
		this.onSelected = onSelected;
	}

	/**
	 * @param connection the picked connection, or null to drop it
	 */
	void select(ServerConnection connection) {
		// Null is passed through as well, so the consumer has to handle a dropped pick.
		onSelected.accept(connection);
	}
}
