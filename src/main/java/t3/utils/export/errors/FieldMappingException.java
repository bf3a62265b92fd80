package t3.utils.export.errors;

/**
 * A field mapping does not fit the source data, e.g. it names a column the source lacks.
 */
public class FieldMappingException extends EditorSupportBase {

	/**
	 * Always carries a cause; there is no message-only constructor.
	 */
	public FieldMappingException(String message, Throwable cause) {
		super(message, cause);
	}
}
