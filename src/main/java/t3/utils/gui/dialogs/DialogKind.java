package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * The kind of a message dialog, which sets its icon.
 */
public enum DialogKind {
	ERROR(MessageDialog.ERROR);

	/**
	 * A MessageDialog kind constant, passed as the dialog's image type.
	 */
	private final int messageDialogKind;

	DialogKind(int messageDialogKind) {
		this.messageDialogKind = messageDialogKind;
	}

	public int getMessageDialogKind() {
		return messageDialogKind;
	}
}
