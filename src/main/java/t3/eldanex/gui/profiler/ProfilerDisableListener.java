package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppEnvironment;
import app.utils.AppFeature;

/**
 * Reacts only when the disable button becomes selected and the feature is allowed. It clears the
 * enable button and stops both profiling and refresh.
 */
class ProfilerDisableListener extends SelectionAdapter {

    final ComboSelectionListener tab;

    ProfilerDisableListener(ComboSelectionListener tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        if (tab.disableButton.getSelection() == false)
            return;

        if (!AppEnvironment.isAllowed(tab.getShell(),
                AppFeature.QUERY_PROFILER))
            return;

        tab.enableButton.setSelection(false);
        tab.setControlsEnabled(false);
        tab.profilingActive = false;
        tab.setRefreshEnabled(false);
        tab.updateStatus();
    }

}
