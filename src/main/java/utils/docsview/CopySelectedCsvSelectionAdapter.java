package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopySelectedCsvSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  CopySelectedCsvSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.copyAsCsv(false);
  }
}
