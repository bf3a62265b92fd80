/*
 * Runs when a preview task finishes and updates the owning tab's result preview with the task's
 * outcome.
 */
package t3.eldanex.gui.view;

import t3.utils.tasks.base.TaskCallback;
import t3.utils.tasks.documents.sink.DocumentSelection;

/**
 * Shows the documents of a finished preview run, or why it failed.
 */
class PreviewCallback extends TaskCallback {
    final SqlMigrationTab owner;
    final DocumentSelection selection;

    PreviewCallback(SqlMigrationTab owner, DocumentSelection selection) {
        this.owner = owner;
        this.selection = selection;
    }

    @Override
    public void run() {
        // The tab may have been closed while the task ran, and touching a disposed widget would
        // throw.
        if (owner.resultPreview.isDisposed()) {
            return;
        }
        // The busy state is cleared first, whichever outcome is shown.
        owner.resultPreview.setBusy(false);
        if (hasFailed()) {
            owner.resultPreview.showError(errorMessage);
        } else {
            // The documents come from the selection the preview task filled.
            owner.resultPreview.setDocuments(selection.getDocuments());
        }
    }
}
