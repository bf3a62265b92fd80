/*
 * Pairs a server connection with a database name so callers can open that database's collections
 * by name.
 */
package t3.sync.secure.access.db;

import org.bson.Document;

import com.mongodb.client.MongoCollection;

import t3.utils.connman.ServerConnection;

/**
 * One database of a connection, where the history records of its collections are kept.
 */
public class DatabaseHandle {
    private final ServerConnection connection;
    private final String databaseName;

    public DatabaseHandle(ServerConnection connection, String databaseName) {
        this.connection = connection;
        this.databaseName = databaseName;
    }

    public ServerConnection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Resolves the database through the connection on each call, so the handle holds no collection
     * object.
     */
    public MongoCollection<Document> getCollection(String name) {
        return connection.getDatabase(databaseName).getCollection(name);
    }
}
