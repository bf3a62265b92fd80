/*
 * Dialog that picks a data source for a new dataset. When the spec already has units, it also
 * offers a tab for reusing one of their datasets. Source changes are stored and prefill the
 * dataset name from the chosen table, while the name editor's changes drive the OK button. On OK
 * the selection must be complete, and then the name and dataset mode are taken from the panel on
 * the active tab. Callers read the outcome through the getters after the dialog closes.
 */
package t3.eldanex.gui.view;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.veltavio.TableName;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.datasets.Dataset;
import t3.utils.model.DatasetRef;
import t3.utils.datasets.NameUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.TabbedSections;

class NewOrReuseDialog extends BaseDialog {
    private final ImportSourceSpec spec;
    private SourceSelection selection;
    private CheckableItem sourcePanel;
    private ReuseDatasetPanel reuseDatasetPanel;
    TabbedSections tabFolder;
    CTabItem newDatasetTab;
    boolean newDataset = true;
    private DatasetRef selectedDataset = null;
    private DatasetMode mode;
    private String selectedDatasetName;
    private FieldNameEditor nameEditor;
    private final ExistingNames existingNames;

    public NewOrReuseDialog(Shell parentShell, ImportSourceSpec spec, ExistingNames existingNames) {
        super(parentShell);
        this.spec = spec;
        this.existingNames = existingNames;
        // Default mode, kept unless OK copies the chosen panel's mode.
        this.mode = DatasetMode.NESTED_OBJECT;
    }

    @Override
    protected void onCreated() {
        // The spec reaches the source panel only after creation, and the shell is then re-laid out
        // so the panel's new content is sized.
        sourcePanel.setSpec(spec);
        getShell().layout(true, false);
    }

    @Override
    public Control createDialogArea(Composite parent) {
        Composite panel = (Composite) super.createDialogArea(parent);
        // With no existing units there is nothing to reuse, so the source panel sits directly in
        // the dialog without tabs.
        if (spec.getUnits().isEmpty()) {
            sourcePanel = new CheckableItem(panel, SWT.NONE, spec, p -> new ContentPanel(p, SWT.NONE, existingNames));

            nameEditor = ((ContentPanel) sourcePanel.getPanel()).getNameEditor();
            nameEditor.setChangeListener(n -> updateOkState());

            sourcePanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
            sourcePanel.setChangeListener(this::onSelectionChanged);
        } else {
            tabFolder = new TabbedSections(panel, false);
            sourcePanel = new CheckableItem(tabFolder, SWT.NONE, spec, p -> new ContentPanel(p, SWT.NONE, existingNames));
            nameEditor = ((ContentPanel) sourcePanel.getPanel()).getNameEditor();
            nameEditor.setChangeListener(n -> updateOkState());

            sourcePanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
            sourcePanel.setChangeListener(this::onSelectionChanged);

            newDatasetTab = tabFolder.addTab("New Dataset", sourcePanel);

            // The reuse panel reports each pick through this callback, which keeps selectedDataset
            // current.
            reuseDatasetPanel = new ReuseDatasetPanel(tabFolder, spec.getUnits(), ds -> selectedDataset = ds, existingNames);
            tabFolder.addTab("Reuse Dataset", reuseDatasetPanel);
            tabFolder.addSelectionListener(new TabChangeListener(this));
        }

        // Called once with the initial selection so that selection is set before OK or the getters
        // read it.
        onSelectionChanged(sourcePanel.getSelection());
        return panel;
    }

    private void onSelectionChanged(SourceSelection selection) {
        this.selection = selection;
        // Only a chosen table prefills the name, sanitized with NameUtils; without a connection
        // the name field is left as it is.
        if (selection.getConnection() != null) {
            ((ContentPanel)sourcePanel.getPanel()).setSelectedName(NameUtils.sanitizeName(selection.getConnection().getTable()));
        }
    }

    @Override
    protected void okPressed() {
        // An incomplete selection shows the two strings of its error pair as a warning and keeps
        // the dialog open.
        if (!selection.isComplete()) {
            Pair error = selection.getError();
            MessageDialogs.showWarning(getShell(), (String) error.getFirst(), (String) error.getSecond());
            return;
        }
        ContentPanel selectedPanel;
        if (spec.getUnits().isEmpty()) {
            selectedPanel = (ContentPanel) sourcePanel.getPanel();
        } else {
            // With tabs, the active tab decides which panel supplies the name and mode.
            if (tabFolder.getSelection() == newDatasetTab) {
                selectedPanel = (ContentPanel) sourcePanel.getPanel();
            } else {
                selectedPanel = reuseDatasetPanel.getSelectedPanel();
            }
        }
        // Sanitized again because the user may have edited the name by hand after the prefill.
        selectedDatasetName = NameUtils.sanitizeName(selectedPanel.getSelectedName());
        mode = selectedPanel.getDatasetMode();
        super.okPressed();
    }

    private void updateOkState() {
        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null) {
            // The button is enabled only for a valid, non-empty name. getButton is null until the
            // button bar exists.
            okButton.setEnabled(nameEditor.isValid() && !nameEditor.getNameText().getText().isEmpty());
        }
    }

    /**
     * The getters delegate to the last selection reported by the source panel.
     */
    public Dataset getDataset() {
        return selection.getDataset();
    }

    public TableName getConnection() {
        return selection.getConnection();
    }

    public List getUnits() {
        return selection.getUnitList();
    }

    public DatasetMode getMode() {
        return mode;
    }

    public String getSelectedDatasetName() {
        return selectedDatasetName;
    }

    public boolean isNewDataset() {
        return newDataset;
    }

    public DatasetRef getSelectedDataset() {
        return selectedDataset;
    }
}
