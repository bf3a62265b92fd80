package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshDocumentSelectionListener extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  RefreshDocumentSelectionListener(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.refreshSelectedDocument();
  }
}
