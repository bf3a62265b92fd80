package t3.eldanex.gui.profiler;

import t3.utils.connman.ServerConnection;

/**
 * The outcome of connecting a profiler tab: the connection and its replica set members, or the error.
 */
class ConnectionResult {

	private final ServerConnection connection;
	private final ReplicaMembersResult membersResult;
	private final Throwable error;

	/**
	 * Success: error is null, so hasError is false.
	 */
	ConnectionResult(ServerConnection connection, ReplicaMembersResult membersResult) {
		this.connection = connection;
		this.membersResult = membersResult;
		this.error = null;
	}

	/**
	 * Failure: the connection is null but the members result is an empty one, never null.
	 */
	ConnectionResult(Throwable error) {
		this.connection = null;
		this.membersResult = ReplicaMembersResult.empty();
		this.error = error;
	}

	/**
	 * Check this first; on failure getConnection returns null.
	 */
	boolean hasError() {
		return error != null;
	}

	Throwable getError() {
		return error;
	}

	ServerConnection getConnection() {
		return connection;
	}

	ReplicaMembersResult getMembersResult() {
		return membersResult;
	}
}
