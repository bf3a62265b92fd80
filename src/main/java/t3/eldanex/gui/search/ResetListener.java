/*
 * On each selection, runs the empty inherited SelectionAdapter handler and then refreshes the
 * controls of the SearchView it was given.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On selection, refresh the view's controls.
 */
class ResetListener extends SelectionAdapter {

	final SearchView view;

	ResetListener(final SearchView view) {
		super();
		this.view = view;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {

		super.widgetSelected(e);
		
		view.refreshControls();
	}
}
