package t3.utils.codec.transfer.target;

import java.util.List;

import t3.utils.codec.transfer.target.clipboard.ClipboardSink;
import t3.utils.codec.transfer.target.format.JsonWriterFactory;

/**
 * Where a transfer writes documents to: their text, as the writer makes it, goes to the sink.
 */
public class ExportTarget {

	private final JsonWriterFactory writer;
	private final ClipboardSink sink;

	public ExportTarget(JsonWriterFactory writer, ClipboardSink sink) {
		this.writer = writer;
		this.sink = sink;
	}

	public void write(List<?> documents) {
		// All documents become one text first, so the sink is called once per write, even for an
		// empty list.
		sink.accept(writer.write(documents));
	}
}
