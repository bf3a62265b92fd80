package t3.utils.codec.transfer.target.format;

import java.util.List;
import java.util.stream.Collectors;

import app.utils.Formatter;
import t3.utils.export.formatoptions.FormatOptions;

/**
 * Writes documents as JSON text in the flavour of its options, one document after another on separate lines.
 */
public class JsonWriterFactory {

	private final Formatter.Writer writer;

	public JsonWriterFactory(FormatOptions options) {
		// The format is read once here; later changes to the options do not reach this writer.
		this.writer = new Formatter().forExport(options.getFormat());
	}

	public String write(List<?> documents) {
		// Joined by single newlines with none at the end, e.g. two documents give "A\nB".
		return documents.stream().map(document -> writer.write(document).text).collect(Collectors.joining("\n"));
	}
}
