/*
 * A profiler view that reports its events to the owning QueryProfilerTab. Each processed document
 * is handed to the tab as the selected one. When a refresh completes or fails with an error, the
 * base handling runs first and the tab's controls are then enabled again.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.widgets.Composite;

import app.utils.AppEnvironment;
import app.utils.AppFeature;
import app.utils.ProfilerFailure;
import t3.utils.connman.ServerConnection;
import app.utils.document.Document2;

class ProfilerDocumentsView extends ProfilerView {

    final QueryProfilerTab tab;

    ProfilerDocumentsView(QueryProfilerTab tab, Composite composite,
                          ServerConnection connection, ProfilerColumnSet columnSet) {

        super(composite, connection, columnSet);
        this.tab = tab;
    }

    @Override
    public boolean processDocument(Document2 doc) {
        tab.onDocumentSelected(doc);
        return true;
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        tab.setControlsEnabled(true);

    }

    @Override
    public void onError(String message, Throwable cause) {
        super.onError(message, cause);
        tab.setControlsEnabled(true);

    }

    /**
     * When the feature gate refuses, the tab is left unchanged. Otherwise any failure disables
     * both the tab's controls and its refresh action.
     */
    @Override
    public void onFailure(ProfilerFailure failure, Throwable x) {

        if (!AppEnvironment.isAllowed(tab.getShell(),
                AppFeature.QUERY_PROFILER)) {
            return;
        }

        tab.setControlsEnabled(false);
        tab.setRefreshEnabled(false);
    }
}
