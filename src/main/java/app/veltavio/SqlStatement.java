package app.veltavio;

/**
 * Anything that can render itself as SQL text.
 */
public interface SqlStatement {

	/**
	 * @return String representation of the SQL statement.
	 */
	String toSqlString();
}
