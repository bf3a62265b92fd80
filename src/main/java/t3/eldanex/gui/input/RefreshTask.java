/*
 * Reruns a query on the owner's shell session in its run method and hands the found documents to
 * the result pane through the display's UI thread.
 */
package t3.eldanex.gui.input;

import org.eclipse.swt.widgets.Display;

import t3.utils.shell.signature.model.ShellSession;

class RefreshTask implements Runnable {

  final ProfilerCanvas owner;
  final String queryText;

  final Display display;

  private int id;

  RefreshTask(ProfilerCanvas owner, String queryText, Display display) {
    this.owner = owner;
    this.queryText = queryText;
    this.display = display;

    // Captures the request number at creation; a later request changes owner.requestId and makes
    // this task stale.
    this.id = this.owner.requestId;
  }

  @Override
  public void run() {
    // a newer request has replaced this one
    if (this.id != owner.requestId) {
      return;
    }
    if (owner.session.get() == null) {
      return;
    }
    ((ShellSession) owner.session.get()).setCancelled(false);
    var documents = ((ShellSession) owner.session.get()).findDocuments(owner.database, queryText);
    // When no documents come back, the pane keeps showing its previous results.
    if ((documents == null) || documents.isEmpty()) {
      return;
    }
    if (display.isDisposed()) {
      return;
    }
    display.asyncExec(() -> {
      // Checked again on the UI thread because a newer request may have started while
      // findDocuments was running.
      if (id != owner.requestId) {
        return;
      }
      if (owner.resultPane.getTableView().isDisposed()) {
        return;
      }
      owner.resultPane.setDocuments(documents);
      owner.resultPane.getTableView().refresh();
      owner.resultPane.getTreeView().refresh();
      owner.resultPane.getTextView().refresh();

      owner.updateStatus();
    });
  }
}
