/*
 * Builds a dialog with the wrapped error message at the top and the failing text in a scrollable,
 * read-only box that fills the remaining space.
 */
package t3.eldanex.gui.results.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;

/**
 * Shows a syntax error message above the text that failed to parse.
 */
public class SyntaxErrorDialog extends BaseDialog {

	private final String message;
	private final String text;

	public SyntaxErrorDialog(Shell parent, String title, String message, String text) {
		super(parent, "SyntaxErrorDialog_", true);
		this.message = message;
		this.text = text;
		setTitle(title);
		setSize(600, 400);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Label label = new Label(area, SWT.WRAP);
		label.setText(message);
		label.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		Text textField = new Text(area, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		// A null text shows an empty box instead of failing in setText.
		textField.setText(text == null ? "" : text);
		textField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button is created, as the default button, because the dialog just reports and
		// offers no choice.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
