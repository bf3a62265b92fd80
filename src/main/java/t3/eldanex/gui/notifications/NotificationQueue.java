package t3.eldanex.gui.notifications;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.notifications.NotificationHub;
import t3.utils.gui.dialogs.notifications.UpdateNotification;

/**
 * The notifications of a window: each one added is shown as a toast over that window.
 */
public class NotificationQueue {

	private final Shell shell;

	public NotificationQueue(Shell shell) {
		this.shell = shell;
	}

	public void add(UpdateNotification notification) {
		// Nothing is queued: the toast shows at once, and only the type and message are passed on.
		NotificationHub.INSTANCE.show(shell, notification.getType(), notification.getMessage());
	}
}
