package t3.utils.export.policy;

import t3.utils.export.errors.ValueConversionException;

/**
 * A bad field value that the import's error policy turns into a failure.
 */
public class FieldValueException extends ValueConversionException {

	/**
	 * Thrown by FieldErrorHandler.FAIL, with the conversion error as its cause.
	 */
	public FieldValueException(String message, Throwable cause) {
		super(message, cause);
	}
}
