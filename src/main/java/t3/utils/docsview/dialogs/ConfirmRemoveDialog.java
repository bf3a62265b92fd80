package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import t3.history.model.OperationOptions;

/**
 * Asks to confirm the removal of an array element; OK (index 0) removes it.
 */
public class ConfirmRemoveDialog extends MessageDialog {

  /**
   * @param icon SWT.ICON_WARNING or SWT.ICON_QUESTION
   */
  public ConfirmRemoveDialog(Shell parentShell, String message, int icon, OperationOptions options) {
    // Any icon other than ICON_WARNING gives the question image; the 0 makes OK the default
    // button.
    super(parentShell, "Remove Element", null, message, icon == SWT.ICON_WARNING ? WARNING : QUESTION, 0,
        IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL);
  }
}
