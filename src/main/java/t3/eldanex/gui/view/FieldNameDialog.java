/*
 * Asks for a field name, starting from the current name held in ExistingNames. A FieldNameEditor
 * validates the typed text. Its change listener stores the text and re-evaluates the OK button,
 * which is enabled only for a valid, non-empty name. onCreated runs the same check, so the button
 * starts in the right state before any typing.
 */
package t3.eldanex.gui.view;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;

class FieldNameDialog extends BaseDialog {
    private final ExistingNames existingNames;
    private FieldNameEditor nameEditor;
    private String fieldName;

    public FieldNameDialog(Shell parentShell, ExistingNames existingNames) {
        super(parentShell);
        setTitle("Set field name");
        this.existingNames = existingNames;
        // Starts from the current name; the change listener then keeps it at the typed text.
        this.fieldName = existingNames.getName();
    }

    @Override
    protected void onCreated() {
        super.onCreated();
        updateOkState();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite body = (Composite) super.createDialogArea(parent);
        Label label = new Label(body, SWT.NONE);
        label.setText("Name for this field");
        label.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        nameEditor = FieldNameEditor.create(body, existingNames);
        nameEditor.setChangeListener(n -> {
            fieldName = n;
            updateOkState();
        });
        return body;
    }

    @Override
    protected void okPressed() {
        // Refuses OK for an invalid name even if the button state is stale. When the editor was
        // never built, OK goes through.
        if (nameEditor != null && !nameEditor.isValid()) return;
        super.okPressed();
    }

    private void updateOkState() {
        Button okButton = getButton(IDialogConstants.OK_ID);
        // getButton returns null before the button bar exists, so calls made earlier than that are
        // skipped.
        if (okButton != null) {
            // Empty text is refused even when the editor itself reports it as valid.
            okButton.setEnabled(nameEditor.isValid() && !nameEditor.getNameText().getText().isEmpty());
        }
    }

    /**
     * After OK this holds the last text typed, or the starting name if the text was never changed.
     */
    public String getFieldName() {
        return fieldName;
    }
}
