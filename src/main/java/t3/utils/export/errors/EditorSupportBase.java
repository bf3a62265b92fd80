package t3.utils.export.errors;

/**
 * An error confined to one field of a document; the rest of the document can still be built.
 */
public abstract class EditorSupportBase extends DocumentException {

	/**
	 * Abstract, so only its concrete subclasses are thrown.
	 */
	protected EditorSupportBase(String message, Throwable cause) {
		super(message, cause);
	}
}
