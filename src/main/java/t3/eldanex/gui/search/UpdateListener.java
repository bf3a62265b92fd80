/*
 * Refreshes its SearchView's controls on each selection, after the empty inherited handler; its
 * code matches ResetListener's.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On selection, refresh the view's controls.
 */
class UpdateListener extends SelectionAdapter {

	final SearchView view;

	UpdateListener(final SearchView view_) {
		super();
		this.view = view_;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		super.widgetSelected(e);
		view.refreshControls();
	}
}
