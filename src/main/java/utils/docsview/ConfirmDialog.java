package utils.docsview;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.history.model.OperationOptions;

/**
 * Asks to confirm a deletion; the first button (index 0) confirms.
 */
public class ConfirmDialog extends MessageDialog {

	public ConfirmDialog(Shell parentShell, String title, String message, String[] buttonLabels, OperationOptions options) {
		// There is no title image and a question icon. Default button 0 is the confirm button, so
		// Enter confirms.
		super(parentShell, title, null, message, QUESTION, 0, buttonLabels);
	}
}
