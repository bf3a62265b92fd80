package t3.utils.export;

import t3.utils.connman.ServerConnection;

/**
 * Describes the source or target of an import or export for labels and tooltips: its connection, database and
 * collection, what is missing, and whether it is locked against writes.
 */
public interface ItemLabel {

	String getSourceName();

	String getConnectionName();

	/**
	 * The database, or null for a label of a connection alone.
	 */
	default String getDatabaseName() {
		return null;
	}

	default String getCollectionName() {
		return null;
	}

	default String getConnectionTooltip() {
		return getConnectionName();
	}

	default String getCollectionTooltip() {
		return null;
	}

	/**
	 * What the user still has to choose, or null when nothing is missing.
	 */
	String getMissingMessage();

	/**
	 * Whether the connection is locked read-only.
	 */
	boolean isLocked();

	/**
	 * The connection's name and servers, or null without a connection.
	 */
	default String connectionTooltipOf(ServerConnection connection) {
		if (connection == null) {
			return null;
		}
		return connection.getServer().getDisplayName() + " (" + connection.getServer().toShortString() + ")";
	}

	/**
	 * The connection's name with this label's database and collection, or null while one of them is missing.
	 */
	default String collectionTooltipOf(ServerConnection connection) {
		if (connection == null || getDatabaseName() == null || getCollectionName() == null) {
			return null;
		}
		return connection.getServer().getDisplayName() + ": " + getDatabaseName() + "." + getCollectionName();
	}
}
