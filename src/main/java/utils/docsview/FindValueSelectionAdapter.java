/*
 * Selection handler that calls the view's toggleSearch with false, whatever the event carries; the
 * view is its only state.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FindValueSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  FindValueSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.toggleSearch(false);
  }
}
