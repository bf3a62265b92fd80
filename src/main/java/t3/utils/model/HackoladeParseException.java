package t3.utils.model;

/**
 * A Hackolade model file that cannot be read as migration units.
 */
public class HackoladeParseException extends Exception {

	public HackoladeParseException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying error as the cause, such as a JSON syntax error.
	 */
	public HackoladeParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
