package t3.veltavio.client;

import t3.veltavio.SqlConnection;
import t3.veltavio.connection.DatabaseConnection;

/**
 * Hands out one connection that is already open; releasing leaves it open for its owner.
 */
public class SingleConnectionProvider implements ConnectionProvider {
    private final DatabaseConnection connection;
    private final SqlConnection info;

    public SingleConnectionProvider(DatabaseConnection connection) {
        this.connection = connection;
        this.info = connection.getInfo();
    }

    @Override
    public DatabaseConnection acquire() {
        // Every caller gets the same connection object.
        return connection;
    }

    /**
     * Nothing to give back: the connection's owner closes it.
     */
    @Override
    public void release() {
    }

    @Override
    public SqlConnection getConnectionInfo() {
        return info;
    }
}
