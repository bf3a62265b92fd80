package t3.utils.gui.dialogs.updates;

import t3.utils.online.updates.UpdateManager;

/**
 * Tells of a downloaded update that the current licence does not let this install install.
 */
public class UpdateScheduledCommDialog extends UpdateDialog {

	/**
	 * Adds no button of its own, so the only choices are skip and remind.
	 */
	public UpdateScheduledCommDialog(UpdateManager updateManager, String changelog) {
		super(updateManager, changelog);
	}

	@Override
	protected String getMessage() {
		return "The new version is downloaded. Your current licence does not allow installing it.";
	}
}
