package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateDialogSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  UpdateDialogSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.showUpdateDialog(false);
  }
}
