package t3.utils.queries.ui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.bookmarks.ui.SaveAction;

/**
 * Asks whether to overwrite the selected saved query or save a new one.
 */
public final class SaveChoiceDialog {

	private SaveChoiceDialog() {
	}

	public static SaveAction open(Shell shell, String name, String typeName) {
		// Button 0, Save, is the default button. The button order must match the indexes switched
		// on below.
		MessageDialog dialog = new MessageDialog(shell, "Save " + typeName, null,
				"Save changes to the " + typeName + " \"" + name + "\", or save as a new " + typeName + "?",
				MessageDialog.QUESTION, 0, "Save", "Save as new", "Cancel");
		switch (dialog.open()) {
			case 0:
				return SaveAction.SAVE;
			case 1:
				return SaveAction.SAVE_AS;
			// Cancel and any other result, as when the window is closed without a button, mean
			// cancel.
			default:
				return SaveAction.CANCEL;
		}
	}
}
