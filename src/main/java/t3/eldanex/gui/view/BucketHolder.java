/*
 * Shows a dialog that fills a single-selection list with the qualified names of the SQL context's
 * tables and records the chosen table when OK or a double click closes it. List positions match
 * positions in tables, which okPressed relies on to map the selection back to a TableInfo.
 */
package t3.eldanex.gui.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.veltavio.TableName;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.veltavio.schema.SqlContext;
import t3.veltavio.schema.TableInfo;

/**
 * Lists the tables of the SQL database for choosing one; a double click chooses it.
 */
class BucketHolder extends BaseDialog {
    private final SqlContext context;
    private final List<TableInfo> tables = new ArrayList<>();
    private org.eclipse.swt.widgets.List tableList;
    private TableInfo selectedTable;

    BucketHolder(Shell parentShell, SqlContext context) {
        super(parentShell, true);
        this.context = context;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite panel = (Composite) super.createDialogArea(parent);
        tableList = new org.eclipse.swt.widgets.List(panel, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        tableList.setLayoutData(GridDataBuilder.fill().grab(true, true).hint(300, 250).build());
        try {
            // If listing fails, the error is shown and the list stays empty, so OK returns a null
            // table.
            tables.addAll(context.listTables());
        } catch (RuntimeException e) {
            MessageDialogs.showError(getShell(), "Cannot list the tables", e.getMessage());
        }
        tables.forEach(table -> tableList.add(new TableName(table.getCatalog(), table.getSchema(), table.getName()).getQualifiedName()));
        // DefaultSelection comes from a double click or Enter on an item and takes the same path
        // as OK.
        tableList.addListener(SWT.DefaultSelection, e -> okPressed());
        return panel;
    }

    @Override
    protected void okPressed() {
        int index = tableList.getSelectionIndex();
        // With nothing selected the index is -1, which gives null instead of calling
        // tables.get(-1).
        selectedTable = index < 0 ? null : tables.get(index);
        super.okPressed();
    }

    public TableInfo getSelectedTable() {
        return selectedTable;
    }
}
