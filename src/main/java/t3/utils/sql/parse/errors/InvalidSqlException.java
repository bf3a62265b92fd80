package t3.utils.sql.parse.errors;

import t3.utils.errors.PositionedException;

/**
 * SQL text that can't be parsed or translated, with the offset of the fault.
 */
public class InvalidSqlException extends PositionedException {

	private static final long serialVersionUID = 1L;

	public InvalidSqlException(String message) {
		this(message, 0);
	}

	public InvalidSqlException(String message, int position) {
		super(message, position);
	}
}
