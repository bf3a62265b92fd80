/*
 * Shows the outcome of a key rename on the UI side, doing nothing once the view is disposed and
 * otherwise ending the busy state first.
 */
package utils.docsview;

import t3.utils.bson.tasks.UiResultTask;
import app.utils.document.DocumentField;

class RenameKeyTask extends UiResultTask {

    final AbstractDocumentResultsView view;
    final String collectionName;
    final boolean modified;
    final String newKey;
    final DocumentField document;
    final String fieldName;
    final DocsViewController controller;

    RenameKeyTask(DocsViewController controller, AbstractDocumentResultsView view, String collectionName, boolean modified, String newKey, DocumentField document,
                  String fieldName) {
        this.controller = controller;
        this.view = view;
        this.collectionName = collectionName;
        this.modified = modified;
        this.newKey = newKey;
        this.document = document;
        this.fieldName = fieldName;
    }

    @Override
    public void run() {
        if (view.isDisposed())
            return;
        view.stopBusy();
        // A present result is passed on as the error to show.
        if (hasResult()) {
            view.showErrorAsync(collectionName, getResult(), null);
        } else if (modified) {
            // The count comes from modifiedCount, so 1 reads "1 document modified." and 3 reads "3
            // documents modified."; the view is then reloaded.
            view.showInfoAsync(collectionName, "Renamed key to '" + newKey + "' :\n" + modifiedCount + (modifiedCount == 1 ? " document " : " documents ")
                    + "modified.");
            view.refresh();
        } else {
            document.setName(fieldName);
            view.fireChange(document, ChangeEvent.FIELD_RENAMED);
        }
    }
}
