/*
 * Menu handler that calls the view's copyForExcel with false, like
 * CopyDocumentExcelSelectionAdapter; the event is ignored.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopySelectedExcelSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  CopySelectedExcelSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.copyForExcel(false);
  }
}
