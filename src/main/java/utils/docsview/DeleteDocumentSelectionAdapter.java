/*
 * Menu handler that calls the view's deleteDocument on selection; the event object is not
 * consulted.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteDocumentSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  DeleteDocumentSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.deleteDocument();
  }
}
