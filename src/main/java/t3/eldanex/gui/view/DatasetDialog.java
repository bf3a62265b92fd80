/*
 * Wraps a CheckableItem with an empty panel and keeps the latest SourceSelection it reports. OK is
 * refused with a warning while the selection is incomplete. The getters return parts of that last
 * selection.
 */
package t3.eldanex.gui.view;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.veltavio.TableName;
import t3.utils.datasets.Dataset;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridDataBuilder;

/**
 * Edits where a joined dataset's rows come from: its table, the dataset it is joined to, and the
 * join columns.
 */
class DatasetDialog extends BaseDialog {
    private final ImportSourceSpec spec;
    private CheckableItem sourcePanel;
    private SourceSelection selection;

    DatasetDialog(Shell parentShell, ImportSourceSpec spec) {
        super(parentShell);
        this.spec = spec;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite panel = (Composite) super.createDialogArea(parent);
        sourcePanel = new CheckableItem(panel, SWT.NONE, spec, p -> new Composite(p, SWT.NONE));
        sourcePanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // The panel's constructor already fired its first change to the no-op listener, so the
        // initial selection is read directly on the next line.
        sourcePanel.setChangeListener(changed -> selection = changed);
        selection = sourcePanel.getSelection();
        return panel;
    }

    @Override
    protected void okPressed() {
        // The dialog stays open. The error pair's first and second strings are passed to
        // showWarning in that order.
        if (!selection.isComplete()) {
            Pair<String, String> error = selection.getError();
            MessageDialogs.showWarning(getShell(), error.getFirst(), error.getSecond());
            return;
        }
        super.okPressed();
    }

    /**
     * Only valid after createDialogArea has run, since selection is set there.
     */
    public TableName getTable() {
        return selection.getConnection();
    }

    public Dataset getParentDataset() {
        return selection.getDataset();
    }

    public List getJoinColumns() {
        return selection.getUnitList();
    }
}
