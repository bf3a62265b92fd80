package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppEnvironment;
import app.utils.AppFeature;

/**
 * Reacts only when the "Exact query" button becomes selected and the feature is allowed. It clears
 * the "Query shape" button and groups the profiled operations by exact query.
 */
class ProfilerDisableListener extends SelectionAdapter {

    final QueryProfilerTab tab;

    ProfilerDisableListener(QueryProfilerTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        if (tab.exactQueryButton.getSelection() == false)
            return;

        if (!AppEnvironment.isAllowed(tab.getShell(),
                AppFeature.QUERY_PROFILER))
            return;

        tab.queryShapeButton.setSelection(false);
        tab.setControlsEnabled(false);
        tab.groupByQueryHash = false;
        tab.updateSelection(null);
        tab.loadProfilingStatus(false);
    }

}
