package t3.eldanex.gui.sqltab;

import org.eclipse.swt.widgets.Composite;

import app.utils.AppFeature;
import t3.utils.connman.ServerConnection;
import t3.utils.session.SessionContext;
import t3.utils.settings.view.ViewSettings;
import utils.docsview.DocsViewKind;
import utils.docsview.DocumentsView;

/**
 * The Result view of an SQL tab for statements translated to a find.
 */
final class SqlDocumentsView extends DocumentsView {

	SqlDocumentsView(SqlQueryTab tab, Composite parent, DocsViewKind kind, SessionContext context,
			ServerConnection connection, ViewSettings queryLanguage, AppFeature feature) {
		super(parent, kind, context, connection);
	}
}
