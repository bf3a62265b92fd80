package t3.utils.mongo;

import java.math.BigDecimal;

import org.bson.types.ObjectId;

import app.utils.Formatter;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.export.ExportFormat;

/**
 * Reads document values as text: a field as its cell shows it ({@link #read}), and values in shell syntax, e.g.
 * {@code ObjectId("...")} ({@link #toText}, {@link #toJson}, {@link #compact}).
 */
public class DocumentReader extends Formatter {

	/**
	 * The field's text as its cell shows it, to read and search.
	 */
	public String read(DocumentField field) {
		return format(field);
	}

	/**
	 * A value (a field, or a value as the driver gives it) in shell syntax.
	 */
	public String toText(Object value) {
		return getShellFormatter().write(value).text;
	}

	public String toJson(DocumentField field) {
		return getShellFormatter().write(field).text;
	}

	/**
	 * The writer of shell syntax on one line that writes a field as its name and value.
	 */
	public Writer compact() {
		return getFieldWriter();
	}

	/**
	 * The writer of the JSON flavour.
	 */
	public Writer withFormat(ExportFormat format) {
		return forExport(format);
	}

	/**
	 * The field's value as the driver takes it, e.g. in a query filter.
	 */
	public Object value(DocumentField field) {
		return DocumentConverter.toValue(field);
	}

	/**
	 * True when the text can be read as a value of the type: any text as a string, code or symbol, a number in the
	 * number types' range, true or false as a boolean, 24 hex digits as an ObjectId, an empty text or null as null.
	 */
	public boolean accepts(String text, FieldType type) {
		// Null text or a null type is refused instead of throwing.
		if (text == null || type == null) {
			return false;
		}
		try {
			switch (type) {
			case STRING:
			case CODE:
			case SYMBOL:
				return true;
			case NUMBER:
				// Text is trimmed first, so " 12 " passes; parseDouble also accepts NaN, Infinity
				// and 1e3.
				Double.parseDouble(text.trim());
				return true;
			case NUMBER_INT:
				// Values out of range throw and are refused; for example, 2147483648 is one past
				// the int maximum.
				Integer.parseInt(text.trim());
				return true;
			case NUMBER_LONG:
				Long.parseLong(text.trim());
				return true;
			case NUMBER_DECIMAL:
				new BigDecimal(text.trim());
				return true;
			case BOOLEAN:
				// Case is ignored, so TRUE and False both pass.
				return "true".equalsIgnoreCase(text.trim()) || "false".equalsIgnoreCase(text.trim());
			case OBJECT_ID:
				return ObjectId.isValid(text.trim());
			case NULL:
				// Only lower-case null counts here, unlike the booleans; NULL is refused.
				return text.trim().isEmpty() || "null".equals(text.trim());
			default:
				// All other types, for example DATE or BINARY, are never accepted from text.
				return false;
			}
		}
		catch (NumberFormatException e) {
			return false;
		}
	}
}
