package t3.eldanex.gui.bookmarks;

/**
 * Thrown when a saved query or folder name is longer than the store allows.
 */
public class NameTooLongException extends Exception {

	/**
	 * Carries only the given message, with no cause.
	 */
	public NameTooLongException(String message) {
		super(message);
	}
}
