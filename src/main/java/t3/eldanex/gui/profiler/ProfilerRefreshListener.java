/*
 * Refresh handler for a profiler view. If the query profiler feature is allowed, it resets the
 * view's state and only then refreshes, so the reload starts from the cleared state.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppEnvironment;
import app.utils.AppFeature;

class ProfilerRefreshListener extends SelectionAdapter {

    final ProfilerView view;

    ProfilerRefreshListener(ProfilerView view) {
        this.view = view;

    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        if (!AppEnvironment.isAllowed(view.composite.getShell(),
                AppFeature.QUERY_PROFILER)) {
            return;
        }

        view.resetState();
        view.refresh();

    }
}
