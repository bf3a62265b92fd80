package t3.eldanex.gui.profiler;

import t3.utils.connman.ServerConnection;

/**
 * The connection a profiler tab was opened on and the one it shows now (a replica set member may be chosen).
 */
class CollectionConfig {

	private final ServerConnection connection;
	/**
	 * Null until set; may differ from the connection the tab was opened on.
	 */
	private ServerConnection activeConnection;

	CollectionConfig(ServerConnection connection) {
		this.connection = connection;
	}

	ServerConnection getConnection() {
		return connection;
	}

	ServerConnection getActiveConnection() {
		// Null before setActiveConnection has been called.
		return activeConnection;
	}

	void setActiveConnection(ServerConnection activeConnection) {
		this.activeConnection = activeConnection;
	}
}
