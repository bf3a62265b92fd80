/*
 * Collects JSON text for an insert. The Validate button checks the text through the JsonValidator
 * with the strict flag and reports a failure in an error box. The Add button validates again and
 * only then closes the dialog and passes the text to the submit action. The text and the last
 * result message are kept in fields, so createDialogArea refills the editor and label from them
 * when the same dialog is opened again after setText or setResult.
 */
package t3.utils.docsview.dialogs;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.errors.ParseFailure;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.query.JsonValidator;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Asks for the JSON of one document (or an array of documents) to insert. The text is checked before the dialog
 * closes and is handed to the submit action; a failed insert opens the dialog again with the same text.
 */
public class JsonInputDialog extends BaseDialog {

  /**
   * CLIENT_ID is the first id JFace leaves free for custom buttons, so it cannot clash with OK or
   * Cancel.
   */
  private static final int VALIDATE_ID = IDialogConstants.CLIENT_ID;

  private final JsonValidator validator;
  private final boolean strict;
  private Consumer<String> submitAction;
  private Text jsonText;
  private Label resultLabel;
  /**
   * Empty, so the first open shows a blank editor.
   */
  private String text = "";
  private String resultMessage;

  public JsonInputDialog(Shell parentShell, JsonValidator validator, boolean strict) {
    super(parentShell, true);
    this.validator = validator;
    this.strict = strict;
    setDialogTitle("Insert Document");
  }

  public void onSubmit(Consumer<String> submitAction) {
    this.submitAction = submitAction;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(GridLayoutBuilder.create().numColumns(1).margins(10, 10).spacing(10, 10).build());
    jsonText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
    jsonText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(500, 300).build());
    jsonText.setText(text);
    resultLabel = new Label(composite, SWT.NONE);
    resultLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    // With no message from a previous submit, the label is empty.
    resultLabel.setText(resultMessage != null ? resultMessage : "");
    return composite;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, VALIDATE_ID, "Validate JSON", false);
    createButton(parent, IDialogConstants.OK_ID, "Add Document", true);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }

  @Override
  protected void buttonPressed(int buttonId) {
    // Validate is handled here, and the return keeps the dialog open; every other id goes to the
    // superclass, which sends OK to okPressed.
    if (buttonId == VALIDATE_ID) {
      if (validate()) {
        resultLabel.setText("Valid JSON");
      }
      return;
    }
    super.buttonPressed(buttonId);
  }

  private boolean validate() {
    try {
      // A ParseFailure ends the check; the error box shows its message with the line and column
      // appended.
      validator.validateJson(jsonText.getText(), strict);
      return true;
    } catch (ParseFailure e) {
      MessageDialogs.showError(getShell(), "JSON Validation",
          e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
      return false;
    }
  }

  @Override
  protected void okPressed() {
    if (!validate()) {
      return;
    }
    // The text is copied before super.okPressed disposes the widget, and the submit action runs
    // after the dialog has closed, so it can open the dialog again with the same text.
    text = jsonText.getText();
    super.okPressed();
    if (submitAction != null) {
      submitAction.accept(text);
    }
  }

  /**
   * Records the outcome of the last submit: the inserted text (null on failure) and a message shown when the
   * dialog opens again.
   */
  public void setResult(String result, String message) {
    // Only the message is kept; it becomes the label text the next time the dialog area is built.
    this.resultMessage = message;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }
}
