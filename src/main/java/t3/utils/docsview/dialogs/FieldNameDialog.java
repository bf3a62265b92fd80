/*
 * Asks for one field name: the text starts with the given name, a verify listener filters periods
 * out of typed input, the OK button is disabled while the trimmed text is empty, and okPressed
 * keeps the trimmed name for getFieldName after the dialog closes.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Asks for a field name; periods can't be typed, since they would make the name a path.
 */
public class FieldNameDialog extends BaseDialog {

  private final String message;
  private String fieldName;
  private Text nameText;

  public FieldNameDialog(Shell parentShell, String title, String message, String fieldName) {
    super(parentShell);
    this.message = message;
    this.fieldName = fieldName;
    setDialogTitle(title);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(GridLayoutBuilder.create().numColumns(1).margins(10, 10).spacing(10, 10).build());
    new Label(composite, SWT.NONE).setText(message);
    nameText = new Text(composite, SWT.BORDER);
    nameText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, SWT.DEFAULT).build());
    // The start text is set before the listeners are added, so it is neither filtered nor checked
    // until the first edit.
    nameText.setText(fieldName);
    nameText.addVerifyListener(new NoPeriodVerifyListener(this));
    // Button 0 is the OK button.
    nameText.addModifyListener(e -> getButton(0).setEnabled(!nameText.getText().trim().isEmpty()));
    return composite;
  }

  @Override
  protected void okPressed() {
    // Read before super.okPressed, which disposes the text widget.
    fieldName = nameText.getText().trim();
    super.okPressed();
  }

  public String getFieldName() {
    return fieldName;
  }
}
