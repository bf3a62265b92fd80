package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for a name in one text field; OK stays disabled while the validator reports an error.
 */
public class NameInputDialog extends InputDialog {

	private final boolean resizable;

	public NameInputDialog(Shell parentShell, String title, String message, String initialValue,
			IInputValidator validator) {
		// The short form makes the dialog resizable.
		this(parentShell, title, message, initialValue, validator, true);
	}

	public NameInputDialog(Shell parentShell, String title, String message, String initialValue,
			IInputValidator validator, boolean resizable) {
		super(parentShell, title, message, initialValue, validator);
		this.resizable = resizable;
	}

	@Override
	protected boolean isResizable() {
		// Read when JFace creates the shell, which decides whether the shell gets resize trim.
		return resizable;
	}
}
