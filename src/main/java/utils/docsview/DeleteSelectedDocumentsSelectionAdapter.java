/*
 * Menu handler that calls the view's removeSelection with true whenever the item is selected; the
 * event is ignored.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteSelectedDocumentsSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  DeleteSelectedDocumentsSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.removeSelection(true);
  }
}
