package t3.eldanex.gui.source;

import t3.utils.connman.ServerConnection;

/**
 * The source a source wizard page picks: a collection of a connection's database and the query (a JSON filter,
 * empty for all documents) that selects its documents.
 */
public class FieldSelection {

	private ServerConnection connection;

	private String databaseName;

	private String collectionName;

	/**
	 * Starts empty, which means all documents; the other fields stay null until set.
	 */
	private String query = "";

	public ServerConnection getConnection() {
		return connection;
	}

	public void setConnection(ServerConnection connection) {
		this.connection = connection;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}
}
