package t3.utils.db;

import org.bson.Document;

import com.mongodb.client.MongoDatabase;

import t3.utils.connman.ServerConnection;

/**
 * The database a view works on, able to look up its collections on the server.
 */
public class DatabaseRef {
	private final ServerConnection connection;

	public DatabaseRef(ServerConnection connection) {
		this.connection = connection;
	}

	/** Returns the collection, or null when the server has no such collection. */
	public CollectionRef getCollectionRef(String serverName, String databaseName, String collectionName) {
		// serverName is only carried into the result; the lookup always goes through this
		// connection.
		MongoDatabase database = connection.getDatabase(databaseName);
		// first() yields null when no collection has this name.
		Document info = database.listCollections().filter(new Document("name", collectionName)).first();
		if (info == null) {
			return null;
		}
		// Any type other than timeseries, or no type at all, gives a plain collection.
		return new CollectionRef(serverName, databaseName, collectionName, "timeseries".equals(info.getString("type")));
	}
}
