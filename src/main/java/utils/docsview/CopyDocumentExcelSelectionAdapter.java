/*
 * Menu handler that calls the view's copyForExcel with false, the same call
 * CopySelectedExcelSelectionAdapter makes; the event is ignored.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyDocumentExcelSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  CopyDocumentExcelSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.copyForExcel(false);
  }
}
