/*
 * Selection listener that asks the results view it holds to remove the selected field; nothing in
 * the event is read.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFieldSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  RemoveFieldSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.removeSelectedField();
  }
}
