/*
 * Maps an UpdateStatus to the dialog that UpdateObserver opens, and builds the update
 * notification's title and message from a version string. createUpdateDialog covers the four ready
 * or scheduled statuses and createFailureDialog the three failure statuses; each returns null for
 * any other status, and the observer's open helpers skip null. The text helpers accept only
 * versions of the form digits.digits.digits.
 */
package t3.utils.online.updates;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.notifications.NotificationQueue;
import app.utils.AppEnvironment;
import t3.utils.gui.dialogs.updates.LicenseExpiredDialog;
import t3.utils.gui.dialogs.updates.ServerUnreachableDialog;
import t3.utils.gui.dialogs.updates.UpdateDialog;
import t3.utils.gui.dialogs.updates.UpdateFailedDialog;
import t3.utils.gui.dialogs.updates.UpdateReadyCommDialog;
import t3.utils.gui.dialogs.updates.UpdateReadyNonCommDialog;
import t3.utils.gui.dialogs.updates.UpdateScheduledCommDialog;
import t3.utils.gui.dialogs.updates.UpdateScheduledNonCommDialog;

public class UpdateDialogs {

    /**
     * Downloads the changelog before looking at the status, so a network request is made even when
     * no dialog results. A failed download hands the dialog an empty string. Only the READY
     * variants also get the notification queue.
     */
    public static UpdateDialog createUpdateDialog(UpdateManager updateManager, UpdateStatus updateStatus, NotificationQueue notificationQueue) {

        UpdateDialog updateDialog;

        // Download changelog
        String changelog = updateManager.downloadChangelog();

        switch (updateStatus) {
            case UPDATE_SCHEDULED_COMM:
                updateDialog = new UpdateScheduledCommDialog(updateManager, changelog);
                break;
            case UPDATE_SCHEDULED_NON_COMM:
                updateDialog = new UpdateScheduledNonCommDialog(updateManager, changelog);
                break;
            case UPDATE_READY_COMM:
                updateDialog = new UpdateReadyCommDialog(updateManager, changelog, notificationQueue);
                break;
            case UPDATE_READY_NON_COMM:
                updateDialog = new UpdateReadyNonCommDialog(updateManager, changelog, notificationQueue);
                break;
            default:
                updateDialog = null;
        }
        return updateDialog;
    }

    /**
     * LICENSE_EXPIRED shows the manager's available version, which is an empty string when no
     * update entry is held.
     */
    public static Dialog createFailureDialog(UpdateManager updateManager, UpdateStatus updateStatus, Shell shell) {

        Dialog updateDialog;

        switch (updateStatus) {
            case UPDATE_FAILED:
                // Show dialog stating that the update failed.
                updateDialog = new UpdateFailedDialog(shell);
                break;
            case FAILED_TO_REACH_UPDATE_SERVER:
                updateDialog = new ServerUnreachableDialog(shell);
                break;
            case LICENSE_EXPIRED:
                updateDialog = new LicenseExpiredDialog(shell, updateManager.getAvailableVersion());
                break;
            default:
                updateDialog = null;
        }
        return updateDialog;
    }

    public static String bugFixHint = "Click Review and update to view the details of important bug or security fixes.";

    public static String featureHint = "Click Review and update to view the details of new features, improvements, and security fixes.";

    public static String getNotificationTitle(String newVersion) {
        if (isInvalidVersion(newVersion)) return null;
        return AppEnvironment.getDisplayName() + " " + newVersion + " is available";
    }

    /**
     * The patch segment picks the text: 2.4.0 gives featureHint, while 2.4.1 gives bugFixHint. The
     * version check runs first and guarantees that split yields exactly three numeric segments, so
     * segments[2] exists.
     */
    public static String getNotificationMessage(String newVersion) {
        if (isInvalidVersion(newVersion)) return null;

        String[] segments = newVersion.split("\\.");
        if (segments[2].equals("0")) {
            return featureHint;
        } else {
            return bugFixHint;
        }
    }

    /**
     * Needs exactly three dot-separated digit groups: 10.2.3 passes, while 10.2, 10.2.3-beta and
     * null fail.
     */
    public static boolean isInvalidVersion(String version) {
        return (version == null) || version.isEmpty() || !version.matches("\\d+\\.\\d+\\.\\d+");
    }
}
