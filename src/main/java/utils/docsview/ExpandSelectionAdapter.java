/*
 * Routes any widget selection to the view's copyForExcel, always passing true. The event's details
 * are never read.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  ExpandSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.copyForExcel(true);
  }
}
