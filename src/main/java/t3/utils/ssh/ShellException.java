package t3.utils.ssh;

/**
 * A shell or its SSH tunnel could not be started.
 */
public class ShellException extends Exception {

	/**
	 * For failures found by a check, with no exception to wrap.
	 */
	public ShellException(String message) {
		super(message);
	}

	public ShellException(String message, Throwable cause) {
		super(message, cause);
	}
}
