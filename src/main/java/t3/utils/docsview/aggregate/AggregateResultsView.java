package t3.utils.docsview.aggregate;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;

import com.mongodb.client.MongoCursor;

import app.utils.ProfilerFailure;
import t3.utils.session.SessionContext;
import t3.utils.translate.model.AggregateQuery;
import t3.utils.gui.ElapsedTimer;
import utils.docsview.DocsViewKind;
import utils.docsview.DocumentsView;

/**
 * Shows the documents of an aggregation whose cursor is already open.
 */
public class AggregateResultsView extends DocumentsView {

	public AggregateResultsView(Composite parent, DocsViewKind kind, SessionContext context, AggregateQuery query,
			MongoCursor<Document> cursor) {
		super(parent, kind, context, query.getConnection());
		databaseName = query.getDatabaseName();
		collectionName = query.getCollectionName();
		// The cursor is already open, so the supplier hands back that same cursor instead of
		// running the query again.
		showCursor(() -> cursor);
	}

	/**
	 * Shows the given result in place of the current one.
	 */
	public void setResults(ProfilerFailure result, boolean showEmpty) {
		// The current task takes the result first, then onResult shows it.
		result.applyTo(getCurrentTask());
		onResult(result, showEmpty);
	}

	public ElapsedTimer getStatusBar() {
		return getElapsedTimer();
	}
}
