/*
 * Creates the info notifications shown while an update downloads, both titled "Update". Each call
 * returns a new notification object, and the private constructor keeps the class from being
 * instantiated.
 */
package t3.eldanex.gui.notifications;

import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.dialogs.notifications.UpdateNotification;

/**
 * The notifications of the update check.
 */
public final class NotificationFactory {

	private NotificationFactory() {
	}

	/**
	 * For a request made while a download is still in progress.
	 */
	public static UpdateNotification createAlreadyDownloadingNotification() {
		return new UpdateNotification(NotificationType.INFO, "Update",
				"An update is already being downloaded. You will be notified when it is ready.");
	}

	public static UpdateNotification createDownloadingNotification() {
		return new UpdateNotification(NotificationType.INFO, "Update", "The update is being downloaded in the background.");
	}
}
