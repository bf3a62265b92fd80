package t3.utils.security;

import t3.utils.ssl.SslException;

/**
 * The TLS failure thrown when a secure connection to an online service cannot be opened.
 */
public class EditorSupportBase extends SslException {

	/**
	 * Keeps the cause, so the underlying TLS failure stays visible.
	 */
	public EditorSupportBase(String message, Throwable cause) {
		super(message, cause);
	}
}
