/*
 * Menu handler that calls the view's copyDocuments on every selection, the same as the two
 * CopySelectedDocuments adapters; the event is unused.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyDocumentSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  CopyDocumentSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.copyDocuments();
  }
}
