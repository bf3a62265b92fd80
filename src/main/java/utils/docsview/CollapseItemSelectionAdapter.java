/*
 * Collapses every field selected in the results view inside the tree view's viewer, whichever view
 * is active.
 */
package utils.docsview;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseItemSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  CollapseItemSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    TreeViewer viewer = view.viewContainer.getTreeView().getViewer();
    for (Object field : view.viewContainer.getSelectedFields()) {
      // ALL_LEVELS folds each field's whole subtree, not just its first level.
      viewer.collapseToLevel(field, AbstractTreeViewer.ALL_LEVELS);
    }
  }
}
