/*
 * Renames a field. open stores the name, value, type and the scopes to offer, then opens the
 * window. createDialogArea shows the type description with the formatted value, a name field that
 * filters periods and disables OK while blank, and the scope radios. okPressed keeps the trimmed
 * name and the scope choice for getFieldName and getScope after the dialog closes.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.Formatter;
import app.utils.document.DocumentArray;
import app.utils.document.FieldType;
import t3.history.model.OperationOptions;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import utils.docsview.UpdateScope;

/**
 * Asks for the new name of a field, showing its current value, and the documents the rename applies to.
 */
public class RenameDialog extends BaseDialog {

  private final Formatter formatter;
  private final ScopeSelector scopeSelector = new ScopeSelector();
  private OperationOptions options;
  private String fieldName;
  private Object value;
  private FieldType type;
  private boolean queryScope;
  private boolean collectionScope;
  private Text nameText;

  public RenameDialog(Shell parentShell, Formatter formatter) {
    super(parentShell);
    this.formatter = formatter;
    setDialogTitle("Rename Field");
  }

  public void setOptions(OperationOptions options) {
    this.options = options;
  }

  /**
   * Opens the dialog for the field of the given name in the given object.
   */
  public int open(DocumentArray parent, String name, Object value, FieldType type, boolean queryScope, boolean collectionScope) {
    // These fields must be set before open(), because createDialogArea reads them while building
    // the controls.
    this.fieldName = name;
    this.value = value;
    this.type = type;
    this.queryScope = queryScope;
    this.collectionScope = collectionScope;
    return open();
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(GridLayoutBuilder.create().numColumns(2).margins(10, 10).spacing(10, 10).build());
    new Label(composite, SWT.NONE).setText("Value:");
    new Label(composite, SWT.NONE).setText(type.getDescription() + ": " + formatter.formatValue(value));
    new Label(composite, SWT.NONE).setText("New name:");
    nameText = new Text(composite, SWT.BORDER);
    nameText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, SWT.DEFAULT).build());
    // Starts with the current name, so OK is meant for an edited name.
    nameText.setText(fieldName);
    nameText.addVerifyListener(new NoPeriodVerifyListener(null));
    // Button 0 is the OK button.
    nameText.addModifyListener(e -> getButton(0).setEnabled(!nameText.getText().trim().isEmpty()));
    // The scope group spans both columns of this two-column grid.
    scopeSelector.create(composite, queryScope, collectionScope);
    return composite;
  }

  @Override
  protected void okPressed() {
    // Both are read before super.okPressed closes the dialog and disposes the controls.
    fieldName = nameText.getText().trim();
    scopeSelector.store();
    super.okPressed();
  }

  public String getFieldName() {
    return fieldName;
  }

  public UpdateScope getScope() {
    return scopeSelector.getScope();
  }
}
