/*
 * Gives each result row the text of its entry's document, rendered through the view's formatter,
 * which is read afresh on every call.
 */
package t3.eldanex.gui.search;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.SearchResult;

/**
 * Provides text for Query results.
 */
class QueryLabelProvider extends ColumnLabelProvider {

	final SearchView view;

	QueryLabelProvider(SearchView view) {
		super();
		this.view = view;
	}

	@Override
	public String getText(Object element) {
		SearchResult doc = (SearchResult) element;
		return view.formatter.format(doc.getEntry().getDocument().getNamedNode());
	}
}
