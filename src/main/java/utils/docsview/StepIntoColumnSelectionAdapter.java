/*
 * Selection listener that reaches past the results view to its container's table view and steps
 * into the selected column there.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StepIntoColumnSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  StepIntoColumnSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.viewContainer.getTableView().stepIntoColumn();
  }
}
