/*
 * A background task that drops the owner's selected index by name, for the owner's server,
 * database and user.
 */
package t3.eldanex.gui.indexes;

import t3.utils.tasks.base.BackgroundTask;

/**
 * Class to run an index operation.
 */
class RunIndexOperation extends BackgroundTask {

    /**
     * selectedIndex is read when execute runs, not at construction, so it must still be set at
     * that time.
     */
    final EditorSupportBase owner;

    RunIndexOperation (EditorSupportBase owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        // Drop the index.
        owner.indexManager.dropIndex(owner.serverName, owner.databaseName, owner.userName,
                owner.selectedIndex.getName());
    }
}
