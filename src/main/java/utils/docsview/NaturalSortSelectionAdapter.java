/*
 * When the menu item ends up checked, sets Natural sort mode on the tree or table view state of
 * the view's container. Unchecking changes nothing.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.ColorMenuItem;

class NaturalSortSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  NaturalSortSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The event source must be a ColorMenuItem, or the cast throws ClassCastException.
    if (((ColorMenuItem) e.getSource()).getSelection()) {
      if (view.isTreeView()) {
        view.viewContainer.getTreeViewState().setSortMode(SortMode.Natural);
      }
      // This is a separate check rather than an else, so if both checks return true, both view
      // states are updated.
      if (view.isTableView()) {
        view.viewContainer.getTableViewState().setSortMode(SortMode.Natural);
      }
    }
  }
}
