package t3.utils.gui.dialogs.updates;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells the user: The update could not be downloaded.
 */
public class UpdateFailedDialog extends MessageDialog {

	/**
	 * An error dialog with a single OK button, which is also the default.
	 */
	public UpdateFailedDialog(Shell shell) {
		super(shell, "Update failed", null, "The update could not be downloaded.", MessageDialog.ERROR, 0, "OK");
	}
}
