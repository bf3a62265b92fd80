/*
 * Builds the add-field dialog on top of the shared value dialog: a name text, the type and value
 * controls of the base class and a scope selector. open records the target object and which scopes
 * may be offered, then passes the object's path to the base open, so these fields are set before
 * the dialog area is built. On OK the name is trimmed and checked for being empty or taken before
 * the base class parses the value, and only after a successful OK do getFieldName, getScope and
 * getValue hold the entered data.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.Formatter;
import app.utils.document.DocumentArray;
import app.utils.document.FieldType;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridDataBuilder;
import utils.docsview.UpdateScope;

/**
 * Asks for the name, type and value of a new field of an object, and the documents it is added to.
 */
public class AddFieldDialog extends AbstractProfileComposite {

  /**
   * One selector per dialog; store on OK keeps the choice that getScope returns afterwards.
   */
  private final ScopeSelector scopeSelector = new ScopeSelector();
  private DocumentArray object;
  private boolean queryScope;
  private boolean collectionScope;
  private Text nameText;
  private String fieldName;

  public AddFieldDialog(Shell parentShell, Formatter formatter) {
    super(parentShell, formatter);
    // The base class preselects the combo entry that matches elementType, so STRING is shown
    // first.
    elementType = FieldType.STRING;
  }

  /**
   * Opens the dialog for a new field of the given object.
   */
  public int open(DocumentArray object, boolean queryScope, boolean collectionScope) {
    this.object = object;
    this.queryScope = queryScope;
    this.collectionScope = collectionScope;
    // The object's path is shown on the "Add to:" line.
    return open(object.getPath());
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Add Field");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    Composite nameArea = new Composite(composite, SWT.NONE);
    nameArea.setLayout(new org.eclipse.swt.layout.GridLayout(2, false));
    nameArea.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(true, false).build());
    new Label(nameArea, SWT.NONE).setText("Name:");
    nameText = new Text(nameArea, SWT.BORDER);
    nameText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    nameText.addVerifyListener(new NoPeriodVerifyListener(null));
    // The order of these calls is the order of the controls: name, type, value, scope.
    createFieldControls(composite);
    createValueControls(composite);
    scopeSelector.create(composite, queryScope, collectionScope);
    return composite;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // Id 0 is the button the base class's apply action enables only while the value text parses.
    createButton(parent, 0, "Add Field", true);
    createButton(parent, 1, IDialogConstants.CANCEL_LABEL, false);
  }

  @Override
  protected void okPressed() {
    String name = nameText.getText().trim();
    if (name.isEmpty()) {
      MessageDialogs.showError(getShell(), "Add Field", "Please enter a field name.");
      return;
    }
    // A name is taken when the object already has a child by that name; with no object this check
    // is skipped.
    if (object != null && object.getChild(name) != null) {
      MessageDialogs.showError(getShell(), "Add Field", "A field with name '" + name + "' already exists.");
      return;
    }
    // The name and scope are stored before the base class parses the value; if it rejects the
    // value the dialog stays open and both are overwritten on the next OK.
    fieldName = name;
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
