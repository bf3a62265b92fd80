/*
 * Shows the outcome of a field update on the UI side: unless the view is disposed, it either
 * reports the error and refreshes the whole view, or ends the busy state and reloads only the
 * document that holds the updated field.
 */
package utils.docsview;

import t3.utils.bson.tasks.UiResultTask;
import app.utils.document.DocumentField;

/**
 * Shows the outcome of a field update in the view
 */
class UpdateFieldTask extends UiResultTask {

    final AbstractDocumentResultsView view;
    final String collectionName;
    final DocumentField document;
    final DocsViewController controller;

    UpdateFieldTask(DocsViewController controller, AbstractDocumentResultsView view, String collectionName, DocumentField document) {
        this.controller = controller;
        this.view = view;
        this.collectionName = collectionName;
        this.document = document;
    }

    @Override
    public void run() {
        if (view.isDisposed())
            return;
        // A present result is passed on as the error to show.
        if (hasResult()) {
            view.showErrorAsync(collectionName, getResult(), null);
            view.stopBusy();
            view.refresh();
        } else {
            view.stopBusy();
            view.refreshDocument(document.getDocument());
        }
    }
}
