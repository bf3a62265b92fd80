package eldanex.gui.resources;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refresh button of the My resources pane: shows the updating panel and reloads the resources.
 */
class RefreshSelectionListener extends SelectionAdapter {
	final MyResourcesPane pane;

	RefreshSelectionListener(MyResourcesPane pane) {
		this.pane = pane;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Runs on the UI thread each time the button is selected.
		pane.startRefresh();
	}
}
