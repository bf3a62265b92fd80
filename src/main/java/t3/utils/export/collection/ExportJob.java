package t3.utils.export.collection;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.bson.Document;

import com.mongodb.client.MongoIterable;

import app.utils.TriConsumer;
import t3.eldanex.gui.fieldtree.FieldTree;
import t3.utils.export.source.FieldScanner;

/**
 * Scans the fields of a collection's documents in the background.
 */
public class ExportJob {

	/**
	 * The documents to scan and how.
	 */
	public record ScanRequest(MongoIterable<Document> documents, FieldTree fieldTree) {
	}

	/**
	 * Scans the request's documents; onFinished gets the merged fields, their field definition and the count of
	 * documents read, onFailed (when given) the failure. The returned future completes after onFinished, or
	 * exceptionally with the failure.
	 */
	public CompletableFuture<Void> execute(ScanRequest request, TriConsumer onFinished, Consumer<Throwable> onFailed) {
		// The future is completed from the scanner's callbacks, not by this method.
		CompletableFuture<Void> done = new CompletableFuture<>();
		new FieldScanner().scanNestedFields(request.fieldTree().isNestedFields())
				.scanArrayElements(request.fieldTree().isArrayElements())
				.scan(request.documents(), (fields, definition, count) -> {
					// If onFinished throws, the future completes exceptionally and onFailed is not
					// called.
					try {
						onFinished.accept(fields, definition, count);
						done.complete(null);
					} catch (RuntimeException e) {
						done.completeExceptionally(e);
					}
				}, e -> {
					// onFailed runs before the future completes, so code chained on the future
					// runs after it.
					if (onFailed != null) {
						onFailed.accept(e);
					}
					done.completeExceptionally(e);
				});
		return done;
	}
}
