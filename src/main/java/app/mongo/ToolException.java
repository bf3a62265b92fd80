package app.mongo;

/**
 * A located tool executable could not be run.
 */
public class ToolException extends RuntimeException {

	/**
	 * This exception is unchecked, so it passes through the tool constructors and createFor.
	 */
	public ToolException(String message, Throwable cause) {
		super(message, cause);
	}

	public ToolException(String message) {
		super(message);
	}
}
