/*
 * Selection handler that ignores the event and asks the view given at construction to hide all
 * embedded fields.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HideAllEmbeddedSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  HideAllEmbeddedSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.hideAllEmbeddedFields();
  }
}
