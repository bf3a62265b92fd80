/*
 * Labels each result row with a styled database label built by ServerConnection from the view's
 * connection and the result's database, leaving out the collection.
 */
package t3.eldanex.gui.search;

import org.eclipse.jface.viewers.StyledString;

import app.utils.SearchResult;
import t3.utils.connman.ServerConnection;
import t3.utils.widgets.LabelProviderBase;

/**
 * Labels a result by its database.
 */
class SimpleStyledLabelProvider extends LabelProviderBase {
	final SearchView view;

	SimpleStyledLabelProvider(SearchView view) {
		super();
		this.view = view;
	}

	public StyledString getStyledText(Object element) {
		SearchResult doc = (SearchResult) element;
		return ServerConnection.databaseLabel(view.getConnection(), doc.getDatabase());
	}
}
