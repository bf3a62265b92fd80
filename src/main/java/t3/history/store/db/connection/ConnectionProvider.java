package t3.history.store.db.connection;

import java.sql.Connection;

/**
 * Hands out the JDBC connection the current work should use.
 */
public interface ConnectionProvider {
	/**
	 * Declares no SQLException, unlike ConnectionFactory.getConnection.
	 */
	Connection getConnection();
}
