/*
 * Clears the search of the SearchView it was built with each time the widget it listens on is
 * selected.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On click, clear the search.
 */
class ClearListener extends SelectionAdapter {

	final SearchView view;

	ClearListener(final SearchView view) {
		super();
		this.view = view;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {

		view.clearSearch();

	}
}
