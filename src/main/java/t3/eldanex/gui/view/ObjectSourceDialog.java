/*
 * Dialog that picks a data source for an object field and collects its name and content mode from
 * a CollectionConfig panel. When the panel has a name editor, the editor's changes drive the OK
 * button. The table name from each source change is copied into the panel only when ExistingNames
 * was given. OK requires a valid name wherever an editor exists and a complete selection, and then
 * copies the panel's name and content mode for callers to read.
 */
package t3.eldanex.gui.view;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.veltavio.TableName;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.datasets.Dataset;
import t3.utils.widgets.GridDataBuilder;

class ObjectSourceDialog extends BaseDialog {
    private final ImportSourceSpec spec;
    private SourceSelection selection;
    private CheckableItem sourcePanel;
    private final ExistingNames existingNames;
    private FieldNameEditor nameEditor;
    private String selectedName;
    private ObjectContentMode contentMode;

    public ObjectSourceDialog(Shell parentShell, ImportSourceSpec spec) {
        super(parentShell);
        this.spec = spec;
        // Without existing names, source changes are not pushed into the panel's name.
        this.existingNames = null;
        // Default content mode until OK copies the panel's choice.
        this.contentMode = ObjectContentMode.OBJECT_WITH_AUTO_FIELDS;
    }

    public ObjectSourceDialog(Shell parentShell, ImportSourceSpec spec, ExistingNames existingNames) {
        super(parentShell);
        this.spec = spec;
        this.existingNames = existingNames;
        this.contentMode = ObjectContentMode.OBJECT_WITH_AUTO_FIELDS;
    }

    @Override
    protected void onCreated() {
        sourcePanel.setSpec(spec);
        // Sets the OK state up front, so an empty or invalid initial name starts with OK disabled.
        updateOkState();
        getShell().layout(true, false);
    }

    @Override
    public Control createDialogArea(Composite parent) {
        Composite panel = (Composite) super.createDialogArea(parent);
        sourcePanel = new CheckableItem(panel, SWT.NONE, spec, p -> new CollectionConfig(p, SWT.NONE, existingNames));
        nameEditor = ((CollectionConfig) sourcePanel.getPanel()).getNameEditor();
        // The panel may not offer a name editor, so every later use of it is null-checked.
        if (nameEditor != null) {
            nameEditor.setChangeListener(n -> updateOkState());
        }

        sourcePanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        sourcePanel.setChangeListener(this::onSelectionChanged);

        // Initial call so that selection and selectedName are set before OK or the getters read
        // them.
        onSelectionChanged(sourcePanel.getSelection());
        return panel;
    }

    @Override
    protected void okPressed() {
        // An invalid name keeps the dialog open without a message, unlike an incomplete selection,
        // which shows a warning.
        if (nameEditor != null && !nameEditor.isValid()) return;
        if (!selection.isComplete()) {
            Pair error = selection.getError();
            MessageDialogs.showWarning(getShell(), (String) error.getFirst(), (String) error.getSecond());
            return;
        }
        CollectionConfig collectionConfig = (CollectionConfig) sourcePanel.getPanel();
        // Replaces the name derived from the source with whatever the panel holds now, including
        // the user's edits.
        selectedName = collectionConfig.getSelectedName();
        contentMode = collectionConfig.getContentMode();
        super.okPressed();
    }

    private void updateOkState() {
        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null && nameEditor != null) {
            okButton.setEnabled(nameEditor.isValid() && !nameEditor.getNameText().getText().isEmpty());
        }
    }

    public Dataset getDataset() {
        return selection.getDataset();
    }

    public TableName getConnection() {
        return selection.getConnection();
    }

    public List getUnits() {
        return selection.getUnitList();
    }

    /**
     * Before OK this is the last selection's table name, or empty when that selection has no
     * connection.
     */
    public String getSelectedName() {
        return selectedName;
    }

    public ObjectContentMode getContentMode() {
        return contentMode;
    }

    private void onSelectionChanged(SourceSelection selection) {
        this.selection = selection;
        if (selection.getConnection() != null) {
            // The raw table name is used here, without sanitizing.
            this.selectedName = selection.getConnection().getTable();
        } else {
            this.selectedName = "";
        }

        if (existingNames != null) {
            CollectionConfig collectionConfig = (CollectionConfig) sourcePanel.getPanel();
            collectionConfig.setSelectedName(this.selectedName);
        }

    }
}
