package t3.utils.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import app.utils.Formatter;
import t3.utils.codec.transfer.DocumentCopier;
import utils.docsview.DocumentActions;
import utils.docsview.ResultSet;
import utils.docsview.ResultsView;

/**
 * What the result views of one window share: the value formatter, the document writes, the copier, and the
 * background tasks they can cancel.
 */
public class SessionContext {

	/**
	 * Makes the write service of a result view.
	 */
	public class DocumentOperations {

		public DocumentActions create(ResultsView view) {
			// Passes the enclosing context, so every write service of a window shares its
			// formatter and task registry.
			return new DocumentActions(view, formatter, SessionContext.this);
		}
	}

	private final Formatter formatter = new Formatter();
	private final DocumentOperations documentOperations = new DocumentOperations();
	private final DocumentCopier documentCopier = new DocumentCopier();
	/**
	 * Keyed by result set: registering a second task for the same set replaces the first future
	 * without cancelling it.
	 */
	private final Map<ResultSet, Future<?>> running = new ConcurrentHashMap<>();

	public Formatter getFormatter() {
		return formatter;
	}

	public DocumentOperations getDocumentOperations() {
		return documentOperations;
	}

	public DocumentCopier getDocumentCopier() {
		return documentCopier;
	}

	public void register(ResultSet task, Future<?> future) {
		running.put(task, future);
	}

	public void finished(ResultSet task) {
		running.remove(task);
	}

	public void cancel(ResultSet task) {
		if (task == null) {
			return;
		}
		// Removing before cancelling means a repeated cancel, or a later finished(), finds nothing
		// and does nothing.
		Future<?> future = running.remove(task);
		if (future != null) {
			future.cancel(true);
		}
	}
}
