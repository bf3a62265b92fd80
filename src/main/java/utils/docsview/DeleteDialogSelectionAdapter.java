/*
 * Menu handler that asks the view to show its delete dialog, passing false, each time the item is
 * chosen.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteDialogSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  DeleteDialogSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.showDeleteDialog(false);
  }
}
