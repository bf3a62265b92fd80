package t3.utils.export.policy;

import java.util.Date;
import java.util.function.Consumer;

import org.bson.types.Decimal128;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.veltavio.mapping.FieldMapping;

/**
 * What an import does with a field whose value cannot be converted.
 */
public enum FieldErrorHandler {
	/**
	 * The field gets the empty value of its type: "", 0, false, the epoch, or null for other types.
	 */
	DEFAULT_VALUE("Use the empty value of the field type") {
		@Override
		public void handleBadField(Consumer<DocumentField> fields, FieldMapping mapping, String column, Exception error) {
			// The field keeps its mapped type; only the value is replaced.
			fields.accept(new DocumentField(mapping.getFieldPath(), mapping.getFieldType(), defaultValue(mapping.getFieldType())));
		}
	},
	/**
	 * The field is left out of the document.
	 */
	SKIP_FIELD("Leave the field out") {
		// Nothing is passed to fields, so the document lacks this field.
		@Override
		public void handleBadField(Consumer<DocumentField> fields, FieldMapping mapping, String column, Exception error) {
		}
	},
	/**
	 * The document fails.
	 */
	FAIL("Stop with an error") {
		@Override
		public void handleBadField(Consumer<DocumentField> fields, FieldMapping mapping, String column, Exception error) throws FieldValueException {
			// The message names the column, the target type and the path; the conversion error
			// stays the cause.
			throw new FieldValueException("Cannot convert column '" + column + "' to " + mapping.getFieldType() + " field '" + mapping.getFieldPath() + "'", error);
		}
	};

	private final String description;

	FieldErrorHandler(String description) {
		this.description = description;
	}

	public String getUserFriendlyDescription() {
		return description;
	}

	public abstract void handleBadField(Consumer<DocumentField> fields, FieldMapping mapping, String column, Exception error) throws FieldValueException;

	static Object defaultValue(FieldType type) {
		switch (type) {
			case STRING:
				return "";
			case NUMBER:
				// NUMBER is a double; NUMBER_INT and NUMBER_LONG get the matching integer boxes.
				return 0.0;
			case NUMBER_INT:
				return 0;
			case NUMBER_LONG:
				return 0L;
			case NUMBER_DECIMAL:
				return Decimal128.POSITIVE_ZERO;
			case BOOLEAN:
				return false;
			case DATE:
				// Date(0) is the Unix epoch.
				return new Date(0);
			// Any other type, e.g. NULL, gets null.
			default:
				return null;
		}
	}
}
