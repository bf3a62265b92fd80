package t3.utils.mongo;

import app.utils.Formatter;
import app.utils.document.DocumentField;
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
}
