package t3.history.store.db.connection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Opens a new JDBC connection to the store each time it is asked.
 */
public interface ConnectionFactory {
	/**
	 * Each call gives a separate connection, which its caller closes.
	 */
	Connection getConnection() throws SQLException;
}
