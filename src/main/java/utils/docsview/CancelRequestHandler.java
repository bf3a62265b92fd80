/*
 * Runnable that cancels the view's current task through its session, and does nothing when no task
 * is set.
 */
package utils.docsview;

class CancelRequestHandler implements Runnable {

  final AbstractDocumentResultsView view;

  CancelRequestHandler(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void run() {
    if (view.getCurrentTask() != null) {
      view.session.cancel(view.getCurrentTask());
    }
  }
}
