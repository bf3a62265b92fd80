/*
 * Selection handler that moves the view to its first page: skip 0, with the view's current
 * pageSize as the limit.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FirstPageSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  FirstPageSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.changePage(0, view.pageSize);
  }
}
