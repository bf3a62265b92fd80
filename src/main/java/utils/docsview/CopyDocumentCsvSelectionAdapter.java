package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyDocumentCsvSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  CopyDocumentCsvSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.copyAsCsv(false);
  }
}
