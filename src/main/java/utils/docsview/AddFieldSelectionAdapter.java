package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddFieldSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  AddFieldSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.addFieldToSelection();
  }
}
