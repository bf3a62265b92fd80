package t3.utils.ssl;

/**
 * A secure (TLS) connection could not be set up.
 */
public class SslException extends Exception {

	/**
	 * Only constructor: every TLS failure carries the exception that caused it.
	 */
	public SslException(String message, Throwable cause) {
		super(message, cause);
	}
}
