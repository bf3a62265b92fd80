package t3.utils.translate.model;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import org.bson.Document;

import t3.utils.connman.ServerConnection;

/**
 * A query translated from SQL, run on one collection of a connection.
 */
public abstract class TranslatedQuery {

	private final ServerConnection connection;
	private final String databaseName;
	private final String collectionName;

	protected TranslatedQuery(ServerConnection connection, String databaseName, String collectionName) {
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

	protected MongoCollection<Document> getCollection() {
		return connection.getDatabase(databaseName).getCollection(collectionName);
	}

	/**
	 * @return a copy on the given connection, and on the given database unless this query names one
	 */
	public abstract TranslatedQuery bind(ServerConnection connection, String databaseName);

	protected String databaseOr(String name) {
		return databaseName != null ? databaseName : name;
	}

	/**
	 * Runs the query on the server.
	 */
	public abstract MongoCursor<Document> execute();

	/**
	 * @return the query in mongo shell syntax
	 */
	public abstract String toShellCode();

	protected String shellCollection() {
		return "db.getCollection(\"" + collectionName.replace("\\", "\\\\").replace("\"", "\\\"") + "\")";
	}
}
