/*
 * Labels each result row with a styled database and collection label from ServerConnection, using
 * the connection the view holds when the cell is drawn.
 */
package t3.eldanex.gui.search;

import org.eclipse.jface.viewers.StyledString;

import app.utils.SearchResult;
import t3.utils.connman.ServerConnection;
import t3.utils.widgets.LabelProviderBase;

/**
 * Labels a result by its database and collection.
 */
class StyledLabelProvider extends LabelProviderBase {

	final SearchView view;

	StyledLabelProvider(SearchView view) {
		super();
		this.view = view;
	}

	public StyledString getStyledText(Object element) {
		SearchResult doc = (SearchResult) element;
		return ServerConnection.collectionLabel(view.getConnection(), doc.getDatabase(),
				doc.getCollection());
	}
}
