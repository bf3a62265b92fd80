package t3.utils.export.errors;

/**
 * A document could not be built from the source data.
 */
public class DocumentException extends Exception {

	public DocumentException(String message) {
		super(message);
	}

	/**
	 * The cause keeps the lower-level failure behind this one.
	 */
	public DocumentException(String message, Throwable cause) {
		super(message, cause);
	}
}
