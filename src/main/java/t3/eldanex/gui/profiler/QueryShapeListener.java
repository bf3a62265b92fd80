/*
 * Switches the profiler tab to grouping by query shape. It clears the exact-query button, disables
 * the tab's controls, sets the grouping flag, clears the selection and reloads the profiling
 * status.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppEnvironment;
import app.utils.AppFeature;

/**
 * Groups the profiled operations by query shape once the "Query shape" button becomes selected.
 */
class QueryShapeListener extends SelectionAdapter {

	final QueryProfilerTab tab;

	QueryShapeListener(QueryProfilerTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// The listener also runs when the button turns off, and only the turn-on path goes on. A
		// disallowed feature stops it before any state changes.
		if (!tab.queryShapeButton.getSelection()) {
			return;
		}
		if (!AppEnvironment.isAllowed(tab.getShell(), AppFeature.QUERY_PROFILER)) {
			return;
		}
		tab.exactQueryButton.setSelection(false);
		tab.setControlsEnabled(false);
		tab.groupByQueryHash = true;
		tab.updateSelection(null);
		tab.loadProfilingStatus(false);
	}
}
