package t3.utils.gui.dialogs.updates;

import t3.eldanex.gui.notifications.NotificationQueue;
import t3.utils.online.updates.UpdateManager;

/**
 * Tells of an update that the current licence does not let this install download; only the changelog is shown.
 */
public class UpdateReadyCommDialog extends UpdateDialog {

	/**
	 * Adds no button of its own, so the only choices are skip and remind.
	 */
	public UpdateReadyCommDialog(UpdateManager updateManager, String changelog, NotificationQueue notificationQueue) {
		super(updateManager, changelog);
	}

	@Override
	protected String getMessage() {
		return "A new version is available. Your current licence does not allow installing it.";
	}
}
