package t3.veltavio.client;

import t3.utils.connman.ConnectionException;
import t3.veltavio.SqlConnection;
import t3.veltavio.connection.DatabaseConnection;

/**
 * Hands out an open database connection to a reader and takes it back when the reader is done.
 */
public interface ConnectionProvider {

    /**
     * Each acquire is to be matched by one release once the reader is done.
     */
    DatabaseConnection acquire() throws InterruptedException, ConnectionException;

    void release();

    SqlConnection getConnectionInfo();
}
