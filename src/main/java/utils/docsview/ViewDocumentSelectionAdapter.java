/*
 * Selection listener that opens the selected document through the results view's viewDocument,
 * ignoring the event.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewDocumentSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  ViewDocumentSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.viewDocument();
  }
}
