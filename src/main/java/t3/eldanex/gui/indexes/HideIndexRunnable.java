/*
 * Runs after a hide task and chooses by hasFailed. On failure it shows an error dialog, sets the
 * status, and asks the index manager to restore the collection. On success it hides the index,
 * then either fires a time-series event or sets the status, and lays the container out again.
 */
package t3.eldanex.gui.indexes;

import t3.eldanex.gui.indexes.model.IndexItem;
import t3.utils.db.CollectionRef;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.tasks.base.TaskCallback;

/**
 * Class to hide an index and wait for completion.
 */
class HideIndexRunnable extends TaskCallback {

    final IndexItem index;
    final EditorSupportBase owner;

    HideIndexRunnable (EditorSupportBase owner, IndexItem index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run () {
        // This lookup may return null; the success branch checks for that before asking about time
        // series.
        CollectionRef collection = owner.appWindow.getCurrentDatabase().getCollectionRef(
                owner.serverName, owner.databaseName, owner.userName);

        // Report a failed hide, else apply it.
        if (hasFailed()) {
            MessageDialogs.showError(owner.getShell(), "Index hide error", errorMessage);
            owner.setStatus(index.getName());
            owner.indexManager.restoreIndex(collection);
        } else {
            owner.indexManager.hideIndex(collection, index.getIndexInfo());

            if (null != collection  &&  collection.isTimeSeries()) {
                IndexNotifier.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
            } else {
                // Set the status line to the index name.
                owner.setStatus(index.getName());
            }

            // The arguments true, true relayout every descendant, so the changed rows are redrawn.
            owner.container.layout(true, true);
        }
    }
}
