package t3.utils.gui.dialogs.updates;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells the user: The update server could not be reached. Please check your network and proxy settings.
 */
public class ServerUnreachableDialog extends MessageDialog {

	/**
	 * An error dialog with a single OK button, which is also the default (index 0).
	 */
	public ServerUnreachableDialog(Shell shell) {
		super(shell, "Update check failed", null, "The update server could not be reached. Please check your network and proxy settings.", MessageDialog.ERROR, 0, "OK");
	}
}
