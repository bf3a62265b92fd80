/*
 * Selection handler that ignores the event's details and asks the view it was built with to edit
 * the document.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditDocumentSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  EditDocumentSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.editDocument();
  }
}
