/*
 * Selection handler that ignores the event and asks the view given at construction to insert a
 * document.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertDocumentSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  InsertDocumentSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.insertDocument();
  }
}
