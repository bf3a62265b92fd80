/*
 * Selection listener that reaches past the results view to its container's table view and steps
 * into the selected cell there.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StepIntoCellSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  StepIntoCellSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.viewContainer.getTableView().stepIntoCell();
  }
}
