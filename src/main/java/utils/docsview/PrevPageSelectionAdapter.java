/*
 * Selection handler that ignores the event and asks the view given at construction to show the
 * previous page.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PrevPageSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  PrevPageSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.showPreviousPage();
  }
}
