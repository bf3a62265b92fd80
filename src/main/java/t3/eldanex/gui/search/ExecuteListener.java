/*
 * On each selection, runs the inherited SelectionAdapter handler, which is empty, and then asks
 * the SearchView it holds to execute.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On click, execute the query.
 */
class ExecuteListener extends SelectionAdapter {

	final SearchView view;

	ExecuteListener(final SearchView view) {
		super();
		this.view = view;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		super.widgetSelected(e);
		view.execute();
	}
}
