package app.sharing.menu;

import eldanex.gui.MainWindow;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionOrigin;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.veltavio.SqlConnection;

/**
 * Opens what the My Resources menus lead to: the connection manager, or a connection in the main window.
 */
class ConnectionNavigator {

	final MainWindow appWindow;

	ConnectionNavigator(MainWindow appWindow) {
		this.appWindow = appWindow;
	}

	/**
	 * Opens the connection manager, to manage the saved connections or to create a new one.
	 */
	void open(boolean manage, boolean createNew, Connection2 connection, boolean select) {
		appWindow.openConnectionManager("My Resources");
	}

	/**
	 * Connects to a saved connection and shows it in the connection tree.
	 */
	void open(Connection2 connection, boolean show, ConnectionOrigin origin) {
		// Opens the connection by its id, so the connection must not be null.
		appWindow.openConnection(connection.getId());
	}

	void manage(SqlConnection connection) {
		// manage and createNew both only show this note, and no SQL editor opens from the tree.
		showSqlConnectionsNote();
	}

	void createNew(SqlConnection connection) {
		showSqlConnectionsNote();
	}

	private static void showSqlConnectionsNote() {
		MessageDialogs.showMessage(MainWindow.getShell(), "SQL connections",
				"SQL connections are created and edited where an SQL import or migration chooses its source.");
	}
}
