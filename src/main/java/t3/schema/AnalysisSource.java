package t3.schema;

import java.util.Optional;
import java.util.UUID;

import t3.utils.connman.ServerConnection;
import t3.utils.connman.version.ServerVersion;

/**
 * The collection a schema analysis reads, with the open connection to it or, after a session
 * restore, only the id of its saved connection.
 */
public class AnalysisSource {
	private final ServerConnection connection;
	private final UUID connectionId;
	private final String databaseName;
	private final String collectionName;

	public AnalysisSource(ServerConnection connection, String databaseName, String collectionName) {
		// A null connection leaves the id null too, so getConnection, getConnectionId and
		// getServerVersion all return empty.
		this(connection, connection == null ? null : connection.getId(), databaseName, collectionName);
	}

	/**
	 * Used after a session restore. Only the saved connection's id is known, so getConnection and
	 * getServerVersion stay empty until a source with a connection is built.
	 */
	public AnalysisSource(UUID connectionId, String databaseName, String collectionName) {
		this(null, connectionId, databaseName, collectionName);
	}

	private AnalysisSource(ServerConnection connection, UUID connectionId, String databaseName, String collectionName) {
		this.connection = connection;
		this.connectionId = connectionId;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	public Optional<ServerConnection> getConnection() {
		return Optional.ofNullable(connection);
	}

	public Optional<UUID> getConnectionId() {
		return Optional.ofNullable(connectionId);
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	/**
	 * The query text the analysis starts from; a source opened from the connection tree has none.
	 */
	public Optional<String> getQueryCriteria() {
		return Optional.empty();
	}

	/**
	 * The sort text the analysis starts from; a source opened from the connection tree has none.
	 */
	public Optional<String> getSortCriteria() {
		return Optional.empty();
	}

	/**
	 * The version of the connected server, empty without a connection.
	 */
	public Optional<ServerVersion> getServerVersion() {
		return getConnection().map(ServerConnection::getServerVersion);
	}
}
