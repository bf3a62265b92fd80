/*
 * Calls the view's refresh on any widget selection. The event's details are never read.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  RefreshSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.refresh();
  }
}
