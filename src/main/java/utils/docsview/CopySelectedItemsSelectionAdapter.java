/*
 * Menu handler that copies the view's selection in CopyMode.VALUE_AS_TEXT, the value as shown, on
 * each click.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopySelectedItemsSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  CopySelectedItemsSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.copySelection(CopyMode.VALUE_AS_TEXT);
  }
}
