package t3.utils.export.source;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;

import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoIterable;

import app.utils.DocumentSqlExport;
import app.utils.NamedThread;
import app.utils.TriConsumer;
import app.utils.document.Document2;
import t3.utils.mongo.DocumentConverter;
import t3.utils.schema.AbstractSchemaScanner;

/**
 * Scans documents for the fields of an export unit on a background thread: their merged fields (with the
 * counts of each type) and the SQL field definition of them.
 */
public class FieldScanner {
	private boolean nestedFields;
	private boolean arrayElements;
	/**
	 * volatile, so a stop() from another thread is seen by the scan thread.
	 */
	private volatile boolean stopped;

	/**
	 * Whether the fields of embedded documents are scanned too.
	 */
	public FieldScanner scanNestedFields(boolean scan) {
		nestedFields = scan;
		return this;
	}

	/**
	 * Whether the elements of arrays are scanned too.
	 */
	public FieldScanner scanArrayElements(boolean scan) {
		arrayElements = scan;
		return this;
	}

	/**
	 * Reads the documents until they end or {@link #stop()} is called; onFinished then gets the merged fields
	 * (a Document2), their FieldDefinition and how many documents were read (an Integer). A failure goes to
	 * onFailed instead. Both run on the scan thread.
	 */
	public void scan(MongoIterable<Document> documents, TriConsumer onFinished, Consumer<Throwable> onFailed) {
		// Reset for each scan, so a stop() before this call does not cancel it.
		stopped = false;
		new NamedThread(() -> {
			try {
				List<Document2> read = new ArrayList<>();
				try (MongoCursor<Document> cursor = documents.iterator()) {
					while (!stopped && cursor.hasNext()) {
						Document document = cursor.next();
						if (!nestedFields) {
							// Without nested fields, embedded documents become empty, so only
							// their key and type reach the merge.
							document.replaceAll((key, value) -> value instanceof Document ? new Document() : value);
						}
						read.add(DocumentConverter.convert(document));
					}
				}
				Document2 fields = AbstractSchemaScanner.merge(read, !arrayElements);
				// Runs after the cursor closes; a stopped scan reports only the documents read so
				// far.
				onFinished.accept(fields, DocumentSqlExport.exportWithOptions("", fields, true, false, false), read.size());
			} catch (RuntimeException e) {
				onFailed.accept(e);
			}
		}, "Export field scan").start();
	}

	/**
	 * Ends the running scan after the document being read; the documents read so far are reported.
	 */
	public void stop() {
		stopped = true;
	}
}
