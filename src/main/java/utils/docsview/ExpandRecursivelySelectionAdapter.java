/*
 * Selection handler that fully expands every field selected in the view's tree, walking the
 * selection the view container reports.
 */
package utils.docsview;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandRecursivelySelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  ExpandRecursivelySelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    TreeViewer viewer = view.viewContainer.getTreeView().getViewer();
    for (Object field : view.viewContainer.getSelectedFields()) {
      // ALL_LEVELS opens every descendant of the field, not just its direct children.
      viewer.expandToLevel(field, AbstractTreeViewer.ALL_LEVELS);
    }
  }
}
