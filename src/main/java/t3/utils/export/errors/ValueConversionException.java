package t3.utils.export.errors;

/**
 * A source value could not be converted to the type of its target field.
 */
public class ValueConversionException extends EditorSupportBase {

	/**
	 * The cause holds the conversion failure itself.
	 */
	public ValueConversionException(String message, Throwable cause) {
		super(message, cause);
	}
}
