/*
 * Builds the new mapping from the query text under the old root dataset's name. It swaps the
 * mapping into the owner only once the query's columns have been read. The owner's trees,
 * stale-results notice and refresh action are then reset to match the new mapping before
 * everything is refreshed.
 */
package t3.eldanex.gui.view;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.status.StatusKind;
import t3.utils.datasets.DatasetModel;
import t3.utils.datasets.QueryDataset;
import t3.utils.editor.json.JsonEditor;

/**
 * Replaces the mapping with a new one for the edited query: a field for every column the query
 * returns.
 */
class CreateMappingListener extends SelectionAdapter {
    final SqlMigrationTab owner;
    final JsonEditor queryEditor;

    CreateMappingListener(SqlMigrationTab owner, JsonEditor queryEditor) {
        this.owner = owner;
        this.queryEditor = queryEditor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String name = owner.getConfiguration().getRootDataset().getName();
        QueryDataset query = new QueryDataset(name, queryEditor.getText());
        DatasetModel mapping = new DatasetModel(query);
        // Reading the columns can fail at run time. In that case the warning is shown and the
        // owner's current mapping is left as it was.
        try {
            mapping.getRoot().setChild(owner.getMetadataHelper().createObject(query));
        } catch (RuntimeException ex) {
            owner.warnColumnReadError(ex);
            return;
        }
        // Stored first so that refreshAll and the trees see the new mapping.
        owner.configuration = mapping;
        owner.datasetTree.setConfiguration(mapping);
        owner.schemaTree.setInput(mapping);
        owner.staleNotice.clearMessage(StatusKind.RESULTS_OUT_OF_DATE);
        owner.staleNotice.setVisible(false);
        owner.refreshItem.setEnabled(false);
        owner.refreshAll();
    }
}
