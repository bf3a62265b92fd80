package t3.utils.connman.server;

/**
 * A text is not a server address of the form "host[:port]".
 */
public class InvalidServerAddressException extends Exception {

	/**
	 * Fixed, as Throwable is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public InvalidServerAddressException(String message) {
		super(message);
	}
}
