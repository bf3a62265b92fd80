/*
 * Adds a Download button after the shared Skip and Remind buttons. Pressing it reaches install
 * through buttonPressed, which queues a downloading notification and then starts the background
 * download before the dialog closes.
 */
package t3.utils.gui.dialogs.updates;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.notifications.NotificationFactory;
import t3.eldanex.gui.notifications.NotificationQueue;
import t3.utils.online.updates.UpdateManager;
import t3.utils.online.updates.UpdateTrigger;

/**
 * Offers an update that this install may download and install.
 */
public class UpdateReadyNonCommDialog extends UpdateDialog {

	private final NotificationQueue notificationQueue;

	public UpdateReadyNonCommDialog(UpdateManager updateManager, String changelog, NotificationQueue notificationQueue) {
		super(updateManager, changelog);
		this.notificationQueue = notificationQueue;
	}

	@Override
	protected String getMessage() {
		return "A new version is available. Download it now? You will be asked to install it once it is downloaded.";
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Created after the buttons from super, so it sits last. It is marked default, so Enter
		// chooses it.
		createButton(parent, INSTALL, "Download", true);
	}

	@Override
	protected void install() {
		notificationQueue.add(NotificationFactory.createDownloadingNotification());
		updateManager.downloadUpdates(UpdateManager.BACKGROUND_DOWNLOADER_ID, new String[] { "-q" }, false, UpdateTrigger.MANUAL);
	}
}
