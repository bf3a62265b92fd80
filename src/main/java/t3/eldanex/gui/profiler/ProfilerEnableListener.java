/*
 * Starts profiling from the view's connection combo. It passes only if the feature is allowed and
 * the view is not busy. It then locks the combo, turns profiling on if a connection is selected,
 * and reloads the current page.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.OsUtil;

class ProfilerEnableListener extends SelectionAdapter {

    /**
     * On Windows the first event that passes the feature and busy checks is swallowed once. Every
     * later event is handled.
     */
    boolean skipNextEvent = OsUtil.isWindows();
    final ProfilerView view;

    ProfilerEnableListener(ProfilerView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        if (!AppEnvironment.isAllowed(view.composite.getShell(),
                AppFeature.QUERY_PROFILER)) {
            return;
        }

        if (view.busy) {
            return;
        }

        if (skipNextEvent) {
            skipNextEvent = false;
            return;
        }

        view.connectionCombo.setEnabled(false);
        view.connectionCombo.getParent().layout(true, true);

        if (view.connectionCombo.getSelectionIndex() >= 0) {
            view.setProfilingEnabled(true);
        }

        view.loadPage(view.currentPage, view.pageSize);
    }

}
