package t3.utils.sql.parse.schema;

import t3.utils.connman.ServerConnection;

/**
 * The connection, database and collection that unqualified names in SQL refer to.
 */
public class Namespace {

	private final ServerConnection connection;
	private final String databaseName;
	private String collectionName;

	public Namespace(ServerConnection connection, String databaseName, String collectionName) {
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	public ServerConnection getConnection() {
		return connection;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}
}
