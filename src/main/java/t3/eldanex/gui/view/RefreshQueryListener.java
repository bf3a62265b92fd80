/*
 * On selection, replaces the root dataset with a query dataset made from the editor's text under
 * the old name. The mapping hanging off the root context stays attached. It then clears and hides
 * the out-of-date notice, disables the refresh item and reloads the tab.
 */
package t3.eldanex.gui.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.status.StatusKind;
import t3.utils.datasets.DatasetContext;
import t3.utils.datasets.QueryDataset;
import t3.utils.editor.json.JsonEditor;

/**
 * Makes the edited query the source of the root dataset, keeping its name and mapping, and
 * refreshes the preview.
 */
class RefreshQueryListener extends SelectionAdapter {
    final SqlMigrationTab owner;
    final JsonEditor queryEditor;

    RefreshQueryListener(SqlMigrationTab owner, JsonEditor queryEditor) {
        this.owner = owner;
        this.queryEditor = queryEditor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        DatasetContext root = owner.getConfiguration().getRoot().getContext();
        // Only the dataset object is replaced. The context and its children are kept.
        root.setDataset(new QueryDataset(root.getDataset().getName(), queryEditor.getText()));
        owner.staleNotice.clearMessage(StatusKind.RESULTS_OUT_OF_DATE);
        owner.staleNotice.setVisible(false);
        owner.refreshItem.setEnabled(false);
        // This runs last, so the reload reads the new query dataset.
        owner.refreshAll();
    }
}
