/*
 * Handles the profiler on/off toggle of a QueryProfilerTab. After the feature gate and a
 * confirmation dialog, it locks the tab's controls and asks ProfilerService to switch profiling
 * with the default filter. It stores the returned status in tab.profilingLevel. Once the controls
 * are locked, every later path enables them again. On cancel, error or a missing status it clears
 * event.doit. On success the controls, toggle and status banner are refreshed through
 * DisplayDpi.runAsync, and a telemetry event records whether profiling went on or off.
 */
package t3.eldanex.gui.profiler;

import org.bson.Document;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.profiler.model.ProfilerDocuments;
import t3.eldanex.gui.profiler.model.ProfilerPermission;
import t3.eldanex.gui.profiler2.ProfilerMessage;
import t3.eldanex.gui.profiler2.ProfilerMessageException;
import app.utils.AppEnvironment;
import app.utils.AppFeature;
import t3.utils.widgets.DisplayDpi;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.telemetry.TelemetryLogger;

class ProfilerToggleListener extends SelectionAdapter {

    final QueryProfilerTab tab;

    ProfilerToggleListener(QueryProfilerTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        if (!AppEnvironment.isAllowed(tab.getShell(),
                AppFeature.QUERY_PROFILER)) {
            event.doit = false;
            return;
        }

        boolean enable = tab.profilerToggle.isSelected();

        boolean confirm = true;
        String replSet = "";
        String resumeMsg = "";
        // The resume note is added only to the disable message, and only when the current status
        // counts as active or paused.
        if (ProfilerPermission.isActive(tab.profilingStatus)
                || ProfilerPermission.isPaused(tab.profilingStatus)) {
            resumeMsg = "\n\nYou can continue to view the data that has already been collected.";
        }
        // The replica-set note is added only to the enable message.
        if (tab.session.getActiveConnection().isReplicaSet()) {
            replSet = "\n\nYou are enabling the MongoDB Database Profiler for only one member of the replica set. "
                    + "For more accurate results, enable the profiler for all the members of the replica set. "
                    + "Use the connection drop-down list to switch on the profiler for the other servers.";
        }
        String msg = enable
                ? "You are enabling the MongoDB Database Profiler to collect data about find and aggregation queries "
                + "that take longer than 100 milliseconds to run. \n\nProfiling impacts database performance and disk use. "
                + replSet
                : "You are disabling the MongoDB Database Profiler so that it stops collecting data about slow queries."
                + resumeMsg;

        confirm = MessageDialogs.confirm(tab.getShell(),
                enable ? "Enabling database profiler" : "Disabling database profiler", msg);
        // A declined dialog stops here, before any control is locked or any command is sent.
        if (!confirm) {
            event.doit = false;
            return;
        }

        tab.setControlsEnabled(false);
        Document filter = ProfilerDocuments.defaultFilter();
        try {
            // The toggle's selection is read again here and sent as the requested state, with the
            // filter from ProfilerDocuments.defaultFilter.
            tab.profilingLevel = tab.profilerService.setProfilingStatus(
                    tab.session.getActiveConnection(), tab.databaseName,
                    filter, tab.profilerToggle.isSelected());
        } catch (Exception e) {
            // Only a NO_PERMISSION failure resets tab.profilingStatus to ProfilerPermission.NONE.
            // Other failures leave it as it was.
            if (e instanceof ProfilerMessageException
                    && ((ProfilerMessageException) e).getProfilerMessage()
                    .equals(ProfilerMessage.NO_PERMISSION)) {
                tab.profilingStatus = ProfilerPermission.NONE;
            }

            // The error dialog is skipped when DisplayDpi.isScaled reports the shell as scaled.
            // Logging and the UI reset below still happen.
            if (!DisplayDpi.isScaled(tab.getShell())) {
                MessageDialogs.showError(tab.getShell(), String.format(
                        "Failed to %s database profiler",
                        enable ? "enable" : "disable"), e);
            }
            event.doit = false;
            tab.logProfilingChange(enable, e.getMessage());
            tab.setControlsEnabled(true);
            tab.updateToggle();
            tab.updateStatusBanner();
            return;
        }

        // A null status is logged with a fixed message and the controls are enabled again. Unlike
        // the error path, the toggle and banner are not refreshed here.
        if (tab.profilingLevel == null) {
            event.doit = false;
            tab.logProfilingChange(enable, "Unable to get the profiler status.");
            tab.setControlsEnabled(true);
            return;
        }

        DisplayDpi.runAsync(() -> {
            tab.setControlsEnabled(true);
            tab.updateToggle();
            tab.updateStatusBanner();
        });

        // Telemetry is recorded only on the success path, keyed by the requested direction.
        if (enable) {
            TelemetryLogger.INSTANCE.logQueryProfilerOnSuccess();
        } else {
            TelemetryLogger.INSTANCE.logQueryProfilerOffSuccess();
        }
    }
}
