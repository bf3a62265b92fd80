/*
 * Routes any widget selection to the view's showAllEmbeddedFields call. The event's details are
 * never read.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  ActionSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.showAllEmbeddedFields();
  }
}
