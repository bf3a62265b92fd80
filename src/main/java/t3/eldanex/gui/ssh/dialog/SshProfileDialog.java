/*
 * Presents a dialog that creates or edits one SSH profile. A non-empty assignedTo switches the
 * info text and title from add wording to edit wording. The form is built when the dialog area is
 * created, and getCredential reads the profile back from that form, so it works only after the
 * dialog has opened. Pressing Save first runs the form's validation; a failure shows an error and
 * keeps the dialog open.
 */
package t3.eldanex.gui.ssh.dialog;

import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.credential.SshProfile;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class SshProfileDialog extends BaseDialog {

  private final Set existingNames;
  private final String assignedTo;
  private final SshProfile credential;
  private SshProfileForm formPanel;

  /**
   * Add mode: a blank profile and an empty assignedTo.
   */
  public SshProfileDialog(Shell shell, Set existingNames) {
    this(shell, new SshProfile(), existingNames, "");
  }

  public SshProfileDialog(Shell shell,
                          SshProfile credential,
                          Set existingNames,
                          String assignedTo) {
    super(shell, true);
    // A null profile is replaced with a blank one.
    this.credential = credential != null ? credential : new SshProfile();
    this.existingNames = existingNames;
    this.assignedTo = assignedTo;
  }

  public SshProfile getCredential() {
    // Returns the form's profile rather than the field passed in, so the caller sees the edits.
    return (SshProfile) formPanel.getProfile();
  }

  void updateLayout() {
    // Re-lays out the whole shell, passing true for both the changed and all flags.
    getShell().layout(true, true);
  }

  private void addInfoText(Composite parent, String message) {
    Composite infoSection = new Composite(parent, SWT.NONE);
    infoSection.setLayout(GridLayoutBuilder.create()
            .margins(10, 0)
            .spacing(5, 10)
            .equalWidth(false)
            .build());
    infoSection.setLayoutData(GridDataBuilder.create().build());

    Label infoText = new Label(infoSection, SWT.NONE);
    infoText.setText(message);
    infoText.setLayoutData(GridDataBuilder.create()
            .align(GridData.FILL, GridData.CENTER)
            .grab(true, false)
            .build());
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // The OK button is labelled Save and is the default button.
    createButton(parent, IDialogConstants.OK_ID, "Save", true);
    createButton(parent, IDialogConstants.CANCEL_ID,
            IDialogConstants.CANCEL_LABEL, false);
  }

  @Override
  protected void okPressed() {
    try {
      // Validation signals bad input by throwing; returning here skips okPressed, so the dialog
      // stays open.
      formPanel.validate();
    } catch (Exception e) {
      MessageDialogs.showError(getShell(), "Invalid Input", e);
      return;
    }
    super.okPressed();
  }

  @Override
  protected boolean isResizable() {
    return false;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite mainComposite = (Composite) super.createDialogArea(parent);
    mainComposite.setLayoutData(GridDataBuilder.create()
            .grab(true, true)
            .build());
    ((GridData) mainComposite.getLayoutData()).widthHint = 700;
    mainComposite.setLayout(GridLayoutBuilder.create()
            .margins(10, 10)
            .spacing(5, 10)
            .equalWidth(false)
            .build());

    String infoMessage = "Please enter the authentication details for the SSH tunnel connection.";
    // The same non-empty test on assignedTo also picks the title below.
    if (assignedTo != null && !assignedTo.isEmpty()) {
      infoMessage = "You are updating the SSH profile assigned to " + assignedTo;
    }
    addInfoText(mainComposite, infoMessage);
    // The form gets this dialog, the profile and the existing names.
    formPanel = new ProfileAuthForm(this, mainComposite, credential, existingNames);
    setDialogTitle(assignedTo != null && !assignedTo.isEmpty()
            ? "Edit SSH Profile"
            : "Add SSH Profile");

    return mainComposite;
  }
}
