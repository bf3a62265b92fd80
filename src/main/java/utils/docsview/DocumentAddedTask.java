/*
 * Completes an add-document operation on the view host. It ends the operation, then either shows
 * the failure message or reports how many documents received the name and refreshes the host.
 */
package utils.docsview;

import t3.utils.operations.tasks.AbstractViewTask;

class DocumentAddedTask extends AbstractViewTask {

  final DocsViewController owner;
  final ViewHost host;
  final String title;
  final String documentName;

  DocumentAddedTask(DocsViewController owner, ViewHost host, String title, String documentName) {
    this.owner = owner;
    this.host = host;
    this.title = title;
    this.documentName = documentName;
  }

  @Override
  public void run() {
    // A disposed host returns early, without finishOperation or any message.
    if (host.isDisposed()) {
      return;
    }
    host.finishOperation();
    if (hasFailed()) {
      host.showError(title, getFailureMessage());
    } else {
      // For example, with addedCount 1 the message ends in "added to 1 document."; with 4 it ends
      // in "4 documents.".
      host.showInfo(title, "'" + documentName + "' added to " + addedCount +
              (addedCount == 1 ? " document." : " documents."));
      host.refresh();
    }
  }
}
