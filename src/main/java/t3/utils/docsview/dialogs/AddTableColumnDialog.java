/*
 * Shows a name text and a read-only type combo in a two-column grid and keeps the first button
 * disabled until the trimmed name is not empty. On OK it copies the trimmed name and the selected
 * type into fields that the getters return after the dialog has closed.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.document.FieldType;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Asks for the name and type of a column to add to the table view.
 */
public class AddTableColumnDialog extends BaseDialog {

  private Text nameText;
  private Combo typeCombo;
  private String fieldName;
  private FieldType fieldType;

  public AddTableColumnDialog(Shell parentShell) {
    super(parentShell);
    setDialogTitle("Add Table Column");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(GridLayoutBuilder.create().numColumns(2).margins(10, 10).spacing(10, 10).build());
    new Label(composite, SWT.NONE).setText("Field name:");
    nameText = new Text(composite, SWT.BORDER);
    nameText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(250, SWT.DEFAULT).build());
    // Each edit re-enables or disables the button, so a name of only spaces leaves it disabled
    // because it trims to empty.
    nameText.addModifyListener(e -> getButton(0).setEnabled(!nameText.getText().trim().isEmpty()));
    new Label(composite, SWT.NONE).setText("Type:");
    typeCombo = new Combo(composite, SWT.READ_ONLY);
    for (FieldType type : FieldType.getSelectableTypes()) {
      typeCombo.add(type.getDescription());
    }
    // Something is always selected, so the index read on OK is never -1; the combo is filled in
    // the order of getSelectableTypes, so its index maps straight back into that array.
    typeCombo.select(0);
    return composite;
  }

  @Override
  protected Control createContents(Composite parent) {
    Control contents = super.createContents(parent);
    // The buttons exist only after super.createContents, and the name starts empty, so the button
    // is disabled here rather than in createDialogArea.
    getButton(0).setEnabled(false);
    return contents;
  }

  @Override
  protected void okPressed() {
    fieldName = nameText.getText().trim();
    // Same array and order as the combo was filled from.
    fieldType = FieldType.getSelectableTypes()[typeCombo.getSelectionIndex()];
    super.okPressed();
  }

  public String getFieldName() {
    return fieldName;
  }

  public FieldType getFieldType() {
    return fieldType;
  }
}
