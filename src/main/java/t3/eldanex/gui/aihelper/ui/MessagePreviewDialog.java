/*
 * A JFace dialog that places a wrapping label with the given message above a bordered, scrolling,
 * read-only text area holding the given text, with one Close button.
 */
package t3.eldanex.gui.aihelper.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;

/**
 * Shows the text that will be sent to the AI service, read-only.
 */
class MessagePreviewDialog extends Dialog {

	private final String message;
	private final String text;

	MessagePreviewDialog(Shell parent, String message, String text) {
		super(parent);
		this.message = message;
		this.text = text;
		// RESIZE is added to the default dialog style so the window can be enlarged for long text.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Prompt Preview");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Label label = new Label(area, SWT.WRAP);
		label.setText(message);
		// The 500 pixel width hint makes the label wrap at that width instead of widening the
		// dialog to the message's full length.
		label.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(500, SWT.DEFAULT).build());
		Text preview = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		preview.setText(text);
		// Grabbing both ways with a 500 by 300 hint sets the text area's starting size, and the
		// area takes any room gained when the dialog is resized.
		preview.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(500, 300).build());
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only one button is made; it uses OK_ID with the Close label, so pressing it closes the
		// dialog through the normal OK path.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}
}
