/*
 * Selection listener that ignores the event details and asks the results view it holds to add an
 * element to the column.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddElementSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  AddElementSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.addElementToColumn();
  }
}
