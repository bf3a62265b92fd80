/*
 * Adds a default "Install and restart" button after the shared Skip and Remind buttons. Pressing
 * it makes install call UpdateManager.update before the dialog closes.
 */
package t3.utils.gui.dialogs.updates;

import org.eclipse.swt.widgets.Composite;

import t3.utils.online.updates.UpdateManager;

/**
 * Offers to install an update that is already downloaded.
 */
public class UpdateScheduledNonCommDialog extends UpdateDialog {

	public UpdateScheduledNonCommDialog(UpdateManager updateManager, String changelog) {
		super(updateManager, changelog);
	}

	@Override
	protected String getMessage() {
		return "The new version is downloaded. Install it now? The program restarts to install it.";
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		createButton(parent, INSTALL, "Install and restart", true);
	}

	@Override
	protected void install() {
		updateManager.update();
	}
}
