/*
 * Selection listener that ignores the event and asks the results view it was built with to add a
 * table column.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddColumnSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  AddColumnSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.addTableColumn();
  }
}
