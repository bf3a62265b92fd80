/*
 * Starts a search in its SearchView on every selection, with no check on the search text, unlike
 * the Enter key handler.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On click, search for the query.
 */
class SearchListener extends SelectionAdapter {

	final SearchView view;

	SearchListener(final SearchView view) {
		super();
		this.view = view;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		view.search();
	}
}
