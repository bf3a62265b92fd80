package app.analysis.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Future;

import org.eclipse.swt.widgets.Shell;

import t3.analysis.model.AnalysisNode;
import t3.analysis.model.AnalysisResult;
import t3.schema.AnalysisSource;
import t3.schema.DocumentSelection;
import t3.schema.model.AnalysisRequest;
import t3.schema.model.FieldNode;
import t3.schema.model.SchemaNode;
import t3.utils.connman.ConnectionManager;
import t3.utils.tabfolder.support.DockManager;

/**
 * The schema analysis service: starts analyses for views, keeps the running one of each view, and
 * turns schema nodes into queries that the query handler opens.
 */
public abstract class AnalysisBase {

	/**
	 * Opens a query on the analyzed collection with the given filter text.
	 */
	public interface QueryHandler {
		void accept(AnalysisRequest request, String filter, DockManager dockManager);
	}

	/**
	 * Guarded by its own monitor: every access in this class synchronizes on the map itself, not
	 * on this.
	 */
	protected final Map<AnalysisView, Future<?>> activeFutures = new HashMap<>();
	protected QueryHandler queryHandler;
	private final ConnectionManager connectionManager;

	protected AnalysisBase(ConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}

	public ConnectionManager getConnectionManager() {
		return connectionManager;
	}

	public void setQueryHandler(QueryHandler queryHandler) {
		this.queryHandler = queryHandler;
	}

	/**
	 * Only forgets the view's future without cancelling it, so an analysis still running goes on.
	 */
	public void removeView(AnalysisView view) {
		synchronized (activeFutures) {
			activeFutures.remove(view);
		}
	}

	/**
	 * Cancels the analysis running for the view, if any.
	 */
	public void cancel(AnalysisView view) {
		Future<?> future;
		synchronized (activeFutures) {
			// Removing under the lock means a second cancel for the same view finds nothing; the
			// cancel call itself runs outside the lock.
			future = activeFutures.remove(view);
		}
		if (future != null) {
			// true also interrupts an analysis that has already started, not only one still
			// queued.
			future.cancel(true);
		}
	}

	public abstract void startAnalysis(AnalysisView analysisView, Shell parentShell, AnalysisSource source, String query,
			String querySort, DocumentSelection selection, int limit, boolean summaryMode);

	public abstract void queryNode(AnalysisRequest analysisRequest, SchemaNode node, Optional<FilterProvider> filterProvider,
			DockManager dockManager);

	public abstract void queryMissingField(AnalysisRequest analysisRequest, FieldNode node, DockManager dockManager);

	/**
	 * Opens the documents of the analyzed collection that hold the node, narrowed by the filter provider if
	 * given.
	 */
	public void showField(AnalysisResult result, AnalysisNode node, Optional<FilterProvider> filterProvider,
			DockManager dockManager) {
		queryNode(result.getRequest(), node.getSchemaNode(), filterProvider, dockManager);
	}

	/**
	 * Opens the documents of the analyzed collection that lack the field.
	 */
	public void showCollection(AnalysisResult result, t3.analysis.model.FieldNode field, DockManager dockManager) {
		// The model field wraps the schema field that queryMissingField builds its query on.
		queryMissingField(result.getRequest(), field.getField(), dockManager);
	}
}
