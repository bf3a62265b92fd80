/*
 * Menu handler that calls the view's copyAsCsv with true, the same call
 * CopySelectedCsvNoHeadersSelectionAdapter makes; the event is not read.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyDocumentCsvNoHeadersSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  CopyDocumentCsvNoHeadersSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.copyAsCsv(true);
  }
}
