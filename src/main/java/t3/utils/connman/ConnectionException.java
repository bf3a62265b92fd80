package t3.utils.connman;

/**
 * A connection to a server could not be opened or was lost.
 */
public class ConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionException(String message) {
		super(message);
	}

	/**
	 * The cause keeps the failure of the driver or the SSH tunnel.
	 */
	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
