package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.Formatter;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.history.model.OperationOptions;
import utils.docsview.UpdateScope;

/**
 * Edits the value of one field (or of a table cell): its type and its text, and the documents the change
 * applies to.
 */
public class EditTableColumnDialog extends AbstractProfileComposite {

  private final ScopeSelector scopeSelector = new ScopeSelector();
  private OperationOptions options;
  private FieldType originalType;
  private boolean queryScope;
  private boolean collectionScope;

  public EditTableColumnDialog(Shell parentShell, Formatter formatter) {
    super(parentShell, formatter);
  }

  public void setOptions(OperationOptions options) {
    this.options = options;
  }

  /**
   * Opens the dialog for the field of the given name in the given parent, starting from its value.
   */
  public int open(DocumentField parent, String name, Object value, FieldType type, boolean queryScope, boolean collectionScope) {
    this.originalType = type;
    this.elementType = type;
    this.queryScope = queryScope;
    this.collectionScope = collectionScope;
    this.initialJson = value instanceof String ? (String) value : formatter.getShellFormatter().write(value).text;
    String parentPath = parent == null ? "" : parent.getPath();
    return open(parentPath == null || parentPath.isEmpty() ? name : parentPath + "." + name);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Edit Value");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    createFieldControls(composite);
    createValueControls(composite);
    scopeSelector.create(composite, queryScope, collectionScope);
    return composite;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, 0, "Update", true);
    createButton(parent, 1, IDialogConstants.CANCEL_LABEL, false);
  }

  @Override
  protected void okPressed() {
    scopeSelector.store();
    super.okPressed();
  }

  public UpdateScope getScope() {
    return scopeSelector.getScope();
  }

  /**
   * Whether the value was given a type other than the one it had.
   */
  public Boolean shouldConvert() {
    return elementType != originalType;
  }
}
