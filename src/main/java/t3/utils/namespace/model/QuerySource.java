package t3.utils.namespace.model;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import t3.utils.connman.ServerConnection;

/**
 * A read of one collection (a find or an aggregation) that can be opened as a cursor on a connection.
 */
public abstract class QuerySource {

	protected final String databaseName;

	protected final String collectionName;

	protected QuerySource(final String databaseName, final String collectionName) {
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	/**
	 * Subclasses call this from open, so each cursor uses the connection it was given.
	 */
	protected MongoCollection<Document> collection(final ServerConnection connection) {
		// The database and collection are looked up by name on every call, and the names are not
		// checked here.
		return connection.getDatabase(databaseName).getCollection(collectionName);
	}

	/**
	 * Runs the read on the connection.
	 *
	 * @param noCursorTimeout Keeps the server cursor open while the reader is slow.
	 * @param batchSize The number of documents per batch, or 0 for the server's default.
	 */
	public abstract MongoCursor<Document> open(ServerConnection connection, boolean noCursorTimeout, int batchSize);
}
