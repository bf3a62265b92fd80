/*
 * On any selection, turns filtering on in the tree view state of the view's container. It only
 * ever sets the flag to true.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableFilterSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  EnableFilterSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.viewContainer.getTreeViewState().setFilterEnabled(true);
  }
}
