package t3.utils.gui.dialogs.updates;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells the user that the licence does not cover the available version.
 */
public class LicenseExpiredDialog extends MessageDialog {

	/**
	 * The version is inserted into the message as given; OK (index 0) is the default button.
	 */
	public LicenseExpiredDialog(Shell shell, String version) {
		super(shell, "Licence expired", null, "Version " + version
				+ " was released after your licence's update period ended, so it cannot be installed with this licence.",
				MessageDialog.WARNING, 0, "OK");
	}
}
