/*
 * Binds one JDBC connection per thread for the length of a transaction, so code reached through
 * getConnection shares it. callInTransaction and runInTransaction wrap a body with autocommit off,
 * commit, rollback on SQLException and close; begin and commit split that into two calls that must
 * run on the same thread.
 */
package app.transaction;

import java.sql.Connection;
import java.sql.SQLException;

import t3.history.store.db.connection.ConnectionFactory;
import t3.history.store.db.connection.ConnectionProvider;

public class TransactionManager implements ConnectionProvider {

	private final ConnectionFactory connectionFactory;
	/**
	 * Per-thread slot that is null outside a transaction, which is what getConnection checks.
	 */
	private final ThreadLocal connectionHolder = new ThreadLocal();

	public TransactionManager(ConnectionFactory aConnectionFactory) {
		this.connectionFactory = aConnectionFactory;
	}

	public Object callInTransaction(TransactionCallable t) throws SQLException {
		Connection connection = connectionFactory.getConnection();
		try {
			connection.setAutoCommit(false);
			// Published before the body runs, so getConnection calls made inside the body see this
			// connection.
			connectionHolder.set(connection);

			final Object result = t.call();
			connection.commit();

			return result;
		} catch (SQLException e) {
			connection.rollback();
			throw e;
		} finally {
			// Cleared before closing, so a later getConnection on this thread fails instead of
			// returning a closed connection.
			connectionHolder.set(null);
			connection.close();
		}
	}

	public void runInTransaction(TransactionBody body) throws SQLException {
		Connection connection = connectionFactory.getConnection();
		try {
			connection.setAutoCommit(false);
			connectionHolder.set(connection);
			body.run();
			connection.commit();
		} catch (SQLException e) {
			connection.rollback();
			throw e;
		} finally {
			connectionHolder.set(null);
			connection.close();
		}
	}

	public void begin() throws SQLException {
		final Connection connection = connectionFactory.getConnection();
		connection.setAutoCommit(false);
		connectionHolder.set(connection);
	}

	/**
	 * Requires a prior begin on this thread; otherwise getConnection throws IllegalStateException
	 * before anything is committed.
	 */
	public void commit() throws SQLException {
		final Connection connection = getConnection();
		try {
			connection.commit();
			connectionHolder.set(null);
		} catch (SQLException e) {
			connection.rollback();
			throw e;
		} finally {
			connection.close();
		}
	}

	/**
	 * @return connection previously set for the purpose of having a transaction
	 * @see {@code runInTransaction}
	 * @see {@code begin}
	 */
	@Override
	public Connection getConnection() {
		if (connectionHolder.get() != null) {
			return (Connection) connectionHolder.get();
		} else {
			throw new IllegalStateException("Supposed to be called only within transaction");
		}
	}
}
