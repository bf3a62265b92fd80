/*
 * Menu handler that calls the view's copyAsCsv with true, matching
 * CopyDocumentCsvNoHeadersSelectionAdapter; nothing from the selection event is read.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopySelectedCsvNoHeadersSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  CopySelectedCsvNoHeadersSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.copyAsCsv(true);
  }
}
