package app.secure.store;

/**
 * Reading or writing the program's store of saved document records failed.
 */
public class StoreException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This exception is checked, so every caller of the store must handle it.
	 */
	public StoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
