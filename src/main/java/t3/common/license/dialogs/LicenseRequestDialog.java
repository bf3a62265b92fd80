/*
 * A dialog with three text fields, laid out as label and field pairs in a two-column grid. Send
 * checks that an email was entered, then hands the trimmed entries and the current licence to
 * SupportRequest, and only then closes the dialog. Cancel closes it without sending anything.
 */
package t3.common.license.dialogs;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.AppEnvironment;
import t3.common.license.SupportRequest;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Asks for the user's name and email and sends a licence request with the current licence to the error/support
 * receiver.
 */
public class LicenseRequestDialog extends BaseDialog {

	/**
	 * Created in createDialogArea and null until then; okPressed reads them after the dialog is
	 * shown.
	 */
	private Text firstName;
	private Text lastName;
	private Text email;

	public LicenseRequestDialog(Shell parentShell) {
		super(parentShell);
		setTitle("Licence request");
	}

	public static void open(Shell shell) {
		new LicenseRequestDialog(shell).open();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Two columns put each label and its text field on the same row.
		area.setLayout(GridLayoutBuilder.fillDefaults().margins(10, 10).spacing(6, 6).numColumns(2).create());
		firstName = addField(area, "First name:");
		lastName = addField(area, "Last name:");
		email = addField(area, "Email:");
		return area;
	}

	private static Text addField(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		// The field takes the free width of its row and asks for 260 pixels.
		text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(260, SWT.DEFAULT).create());
		return text;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Send", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		// Only the email is required; the names may be blank. Returning before super.okPressed
		// keeps the dialog open so the user can fill in the address.
		if (StringUtils.isBlank(email.getText())) {
			MessageDialogs.showWarning(getShell(), "Licence request", "Please enter your email address.");
			return;
		}
		new SupportRequest().send(firstName.getText().trim(), lastName.getText().trim(), email.getText().trim(),
				AppEnvironment.getLicense());
		// Reached only after the request was handed over; this closes the dialog with the OK code.
		super.okPressed();
	}
}
