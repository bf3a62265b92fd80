/*
 * On selection, rebuilds the view's current query and clears the old results before running the
 * search again, then refreshes the view's controls.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On click, rebuild the query and run the search again.
 */
class RefreshListener extends SelectionAdapter {

	final SearchView view;

	RefreshListener(final SearchView view) {
		super();
		this.view = view;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {

		super.widgetSelected(e);

		view.currentQuery = view.buildQuery();

		view.resetResults();

		view.runSearch();
		
		view.refreshControls();
	}
}
