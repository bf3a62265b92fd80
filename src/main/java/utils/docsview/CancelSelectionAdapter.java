/*
 * Selection listener doing what CancelRequestHandler does: it cancels the view's current task
 * through the session, or nothing when there is none.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  CancelSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (view.getCurrentTask() != null) {
      view.session.cancel(view.getCurrentTask());
    }
  }
}
