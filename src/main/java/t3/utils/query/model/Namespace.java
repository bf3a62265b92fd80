package t3.utils.query.model;

import org.bson.Document;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import t3.utils.connman.ServerConnection;

/**
 * A collection of a database, read document by document through a cursor: {@link #attach}/{@link #open} bind
 * it to a connection, and the first {@link #hasNext()} runs the query.
 */
public class Namespace {

	private final String databaseName;
	private final String collectionName;
	private ServerConnection connection;
	private MongoCursor<Document> cursor;
	private int batchSize;

	public Namespace(String databaseName, String collectionName) {
		this.databaseName = databaseName;
		this.collectionName = collectionName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public String getFullName() {
		return databaseName + "." + collectionName;
	}

	/**
	 * Binds the namespace to a connection; a query running on another connection is closed and starts again at
	 * the next read, one running on the same connection reads on where it stands.
	 */
	public void attach(ServerConnection connection) {
		// Compared by identity, so an equal but distinct connection object still restarts the
		// query.
		if (connection != this.connection) {
			close();
		}
		this.connection = connection;
	}

	public void open(ServerConnection connection) {
		attach(connection);
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public boolean hasNext() {
		return cursor().hasNext();
	}

	public Document next() {
		return cursor().next();
	}

	public void close() {
		if (cursor != null) {
			cursor.close();
			// Cleared so that a read after close runs the query again from the start, instead of
			// using a closed cursor.
			cursor = null;
		}
	}

	/**
	 * The query this namespace reads: every document of the collection.
	 */
	protected FindIterable<Document> find(MongoCollection<Document> collection) {
		return collection.find();
	}

	private MongoCursor<Document> cursor() {
		if (cursor == null) {
			if (connection == null) {
				// Reading before attach or open fails here, naming the namespace.
				throw new IllegalStateException(getFullName() + " is not opened on a connection");
			}
			// Subclasses shape the query by overriding find. The batch size is applied afterwards,
			// so it holds for them too, and 0 or less keeps the driver default.
			FindIterable<Document> find = find(connection.getDatabase(databaseName).getCollection(collectionName));
			if (batchSize > 0) {
				find.batchSize(batchSize);
			}
			cursor = find.iterator();
		}
		return cursor;
	}

	@Override
	public String toString() {
		return getFullName();
	}
}
