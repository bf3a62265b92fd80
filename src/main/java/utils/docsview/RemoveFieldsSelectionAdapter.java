/*
 * Selection listener that asks its results view to remove every selected item at once through
 * removeSelectedItems, ignoring the event.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFieldsSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  RemoveFieldsSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.removeSelectedItems();
  }
}
