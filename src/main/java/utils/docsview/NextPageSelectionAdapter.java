package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NextPageSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  NextPageSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.showNextPage();
  }
}
