/*
 * The Result view of an SQL tab for statements translated to an aggregation. It runs the
 * AggregateResultsView behaviour over the given cursor.
 */
package t3.eldanex.gui.sqltab;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;

import com.mongodb.client.MongoCursor;

import app.utils.AppFeature;
import t3.utils.docsview.aggregate.AggregateResultsView;
import t3.utils.session.SessionContext;
import t3.utils.settings.view.ViewSettings;
import t3.utils.translate.model.AggregateQuery;
import utils.docsview.DocsViewKind;

/**
 * The Result view of an SQL tab for statements translated to an aggregation.
 */
final class SqlAggregateResultsView extends AggregateResultsView {

	SqlAggregateResultsView(SqlQueryTab tab, Composite parent, DocsViewKind kind, AggregateQuery query,
			Object parentView, MongoCursor<Document> cursor, SessionContext context, ViewSettings queryLanguage,
			Object toolbar, int displaySettings, AppFeature feature) {
		// The superclass takes the parent, kind, context, query and cursor, in that order.
		super(parent, kind, context, query, cursor);
	}
}
