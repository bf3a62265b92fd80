/*
 * Builds a two-column form with a read-only column combo and, only when existingNames is non-null,
 * a field-name editor. Picking a column overwrites the name with that column's name, and every
 * name change rechecks whether OK may be pressed. okPressed copies the chosen column and name into
 * fields. The getters return those fields once the dialog has closed with OK.
 */
package t3.eldanex.gui.view;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.datasets.ColumnRef;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Chooses the column a value comes from, starting at the given one or the first, and, when
 * existing names are given, the name of the new field, which starts as the column's name.
 */
class ColumnFieldDialog extends BaseDialog {
    private final List<ColumnRef> columns;
    private final ExistingNames existingNames;
    private Combo columnCombo;
    private FieldNameEditor nameEditor;
    /**
     * Starts as the preselected column and is replaced by the combo choice on OK. It stays as
     * passed in if the dialog is cancelled.
     */
    private ColumnRef column;
    /**
     * Stays null unless OK is pressed with a name editor present.
     */
    private String fieldName;

    ColumnFieldDialog(Shell parentShell, List<ColumnRef> columns, ColumnRef selected, ExistingNames existingNames) {
        super(parentShell);
        this.columns = columns;
        this.column = selected;
        this.existingNames = existingNames;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite body = (Composite) super.createDialogArea(parent);
        Composite form = new Composite(body, SWT.NONE);
        form.setLayout(GridLayoutBuilder.compact().columns(2).spacing(5, 5).build());
        form.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        new Label(form, SWT.NONE).setText("Column:");
        columnCombo = new Combo(form, SWT.READ_ONLY);
        columnCombo.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        columns.forEach(ref -> columnCombo.add(ref.getDisplayName()));
        // A column not in the list, including null, falls back to the first entry.
        columnCombo.select(Math.max(0, columns.indexOf(column)));
        if (existingNames != null) {
            new Label(form, SWT.NONE).setText("Field name:");
            Composite nameArea = new Composite(form, SWT.NONE);
            nameArea.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
            nameArea.setLayout(GridLayoutBuilder.compact().build());
            nameEditor = FieldNameEditor.create(nameArea, existingNames);
            nameEditor.setChangeListener(name -> updateOkState());
            // Seeds the name from the preselected column: a column named price gives the field
            // name price.
            nameEditor.setName(columns.get(columnCombo.getSelectionIndex()).getColumn());
            // Any name typed earlier is lost when another column is chosen.
            columnCombo.addListener(SWT.Selection, e -> nameEditor.setName(columns.get(columnCombo.getSelectionIndex()).getColumn()));
        }
        return body;
    }

    @Override
    protected void onCreated() {
        super.onCreated();
        // Rechecks once the dialog is built, because updateOkState does nothing while getButton
        // still returns null.
        updateOkState();
    }

    private void updateOkState() {
        Button okButton = getButton(IDialogConstants.OK_ID);
        // Without a name editor, this check never disables the OK button.
        if (okButton != null && nameEditor != null) {
            // OK needs a name that the editor accepts and that is not empty.
            okButton.setEnabled(nameEditor.isValid() && !nameEditor.getNameText().getText().isEmpty());
        }
    }

    @Override
    protected void okPressed() {
        column = columns.get(columnCombo.getSelectionIndex());
        fieldName = nameEditor == null ? null : nameEditor.getNameText().getText();
        super.okPressed();
    }

    public ColumnRef getColumn() {
        return column;
    }

    public String getFieldName() {
        return fieldName;
    }
}
