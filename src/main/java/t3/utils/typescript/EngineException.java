package t3.utils.typescript;

/**
 * A failure of the TypeScript engine: its library could not be loaded or a call into it failed.
 */
public class EngineException extends Exception {

	/**
	 * Checked, so callers must handle a failed load or a failed call.
	 */
	public EngineException(String message, Throwable cause) {
		super(message, cause);
	}
}
