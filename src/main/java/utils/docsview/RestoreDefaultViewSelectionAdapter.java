/*
 * Selection listener that resets the results view it holds through resetView; nothing from the
 * event is used.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RestoreDefaultViewSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  RestoreDefaultViewSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.resetView();
  }
}
