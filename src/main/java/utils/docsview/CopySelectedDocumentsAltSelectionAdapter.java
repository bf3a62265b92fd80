/*
 * Menu handler that calls the view's copyDocuments, as CopySelectedDocumentsSelectionAdapter and
 * CopyDocumentSelectionAdapter also do; the event is ignored.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopySelectedDocumentsAltSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  CopySelectedDocumentsAltSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.copyDocuments();
  }
}
