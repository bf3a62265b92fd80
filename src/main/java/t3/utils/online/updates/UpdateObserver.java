/*
 * Turns the UpdateStatus values sent by UpdateManager into UI: notifications that lead to the
 * update dialog, confirm and info boxes, and failure dialogs. update ignores other observables and
 * arguments and runs each handler on the SWT display thread, using UpdateDialogs to build dialogs
 * and texts.
 */
package t3.utils.online.updates;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.eclipse.jface.dialogs.Dialog;

import eldanex.gui.MainWindow;
import t3.eldanex.gui.notifications.NotificationFactory;
import app.utils.AppEnvironment;
import app.utils.ManagedComponent;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.notifications.NotificationHub;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.dialogs.notifications.UpdateNotification;
import t3.utils.gui.dialogs.updates.UpdateDialog;

@SuppressWarnings({"Duplicates", "WeakerAccess"})
public class UpdateObserver implements Observer, ManagedComponent {

    // Supplies the notification queue for the update dialogs and for the already-downloading
    // notice.
    private final MainWindow appWindow;

    public UpdateObserver(MainWindow appWindow) {
        this.appWindow = appWindow;
    }

    @Override
    public void update(Observable observable, Object o) {
        if (o instanceof UpdateStatus) {
            UpdateStatus status = (UpdateStatus) o;
            if (observable instanceof UpdateManager) {
                UpdateManager manager = (UpdateManager) observable;
                // Open update dialog if necessary (on UI thread!)
                MainWindow.getShell().getDisplay().syncExec(() -> {
                    // Statuses that have no case here are ignored.
                    switch (status) {
                        case UPDATE_SCHEDULED_COMM:
                        case UPDATE_SCHEDULED_NON_COMM:
                        case UPDATE_READY_COMM:
                        case UPDATE_READY_NON_COMM:
                            this.handleUpdate(manager, status);
                            break;
                        case ALREADY_DOWNLOADING_UPDATE:
                            this.handleAlreadyDownloadingUpdate();
                            break;
                        case UPDATE_DOWNLOADED:
                            this.handleUpdateDownloaded(manager);
                            break;
                        case ALREADY_UP_TO_DATE:
                            this.handleAlreadyUpToDate();
                            break;
                        case UPDATE_FAILED:
                        case FAILED_TO_REACH_UPDATE_SERVER:
                        case LICENSE_EXPIRED:
                            this.handleFailure(manager, status);
                            break;
                    }
                });
            }
        }
    }

    // Shows a dismissable notification instead of a dialog; the dialog, and with it the changelog
    // download, is built only when Review and update is chosen. Each notification gets a fresh
    // random id, and skipThisVersion is handed to the hub with it.
    private void handleUpdate(UpdateManager updateManager, UpdateStatus updateStatus) {

        // Get update notification message
        String newVersion = updateManager.getAvailableVersion();
        // An empty version, which means the manager holds no entry, stops here without a
        // notification.
        if (UpdateDialogs.isInvalidVersion(newVersion)) {
            return;
        }
        String title = UpdateDialogs.getNotificationTitle(newVersion);
        String message = UpdateDialogs.getNotificationMessage(newVersion);
        if ((title == null) || (message == null)) {
            return;
        }

        // Create update notification
        UpdateNotification updateNotification = new UpdateNotification(
                NotificationType.APP_UPDATE,
                title,
                message,
                "Review and update",
                () -> this.openUpdateDialog(
                    UpdateDialogs.createUpdateDialog(
                            updateManager,
                            updateStatus,
                            this.appWindow.getNotificationQueue()
                    )
                )
        );

        // Configure update notification
        updateNotification.setDismissable(true);

        // Open update notification
        NotificationHub.instance.show(
                updateNotification,
                UUID.randomUUID(),
                updateManager::skipThisVersion
        );
    }

    private void handleFailure(UpdateManager updateManager, UpdateStatus updateStatus) {
        this.openDialog(UpdateDialogs.createFailureDialog(updateManager, updateStatus, MainWindow.getShell()));
    }

    // Yes installs now through update; No sets the startup flag, so the next automatic check
    // installs the update.
    private void handleUpdateDownloaded(UpdateManager updateManager) {

        if (MessageDialogs.confirm(
                MainWindow.getShell(),
                "Update ready",
                "The update has been successfully downloaded.\n\n" +
                        "Would you like to install it now? " +
                        "This will cause " + AppEnvironment.getDisplayName() + " to restart.\n\n" +
                        "(If you select \"No\", the update will automatically be installed when you next start " + AppEnvironment.getDisplayName() + ".)"
        )) {
            updateManager.update();
        } else {
            updateManager.scheduleUpdate();
        }
    }

    private void handleAlreadyUpToDate() {
        MessageDialogs.showInfo(
                MainWindow.getShell(),
                "Already up to date",
                AppEnvironment.getDisplayName() + " is already up to date."
        );
    }

    // A manual check made during a download only adds a notice to the queue.
    private void handleAlreadyDownloadingUpdate() {
        this.appWindow.getNotificationQueue().add(NotificationFactory.createAlreadyDownloadingNotification());
    }

    // A null dialog comes from a status that the factory does not map, and it is skipped.
    private void openUpdateDialog(UpdateDialog updateDialog) {
        if (updateDialog != null) {
            updateDialog.open();
        }
    }

    private void openDialog(Dialog updateDialog) {
        if (updateDialog != null) {
            updateDialog.open();
        }
    }
}
