/*
 * Unchecked error for failed SQL execution.
 */
package app.veltavio;

public class SqlExecutionException extends RuntimeException {

	public SqlExecutionException(final String msg, Throwable wrapped) {
		super(msg, wrapped);
	}

	public SqlExecutionException(final String action, final String query, Throwable wrapped) {
		// Example: action "insert" gives "Unable to execute insert: " plus the cause's message, a
		// blank line, then the query.
		super(String.format("Unable to execute %s: %s\n\n%s", action, wrapped.getMessage(), query), wrapped);
	}

	public SqlExecutionException(String msg) {
		super(msg);
	}
}
