package t3.utils.json;

/**
 * Text that is not valid JSON.
 */
public class InvalidJsonException extends Exception {

	/**
	 * The message becomes the detail message; no cause is kept.
	 */
	public InvalidJsonException(String message) {
		super(message);
	}
}
