/*
 * Menu handler that, once its item is checked, sets the sort mode of the tree state, the table
 * state, or both to null.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.ColorMenuItem;

class DefaultKeyOrderSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  DefaultKeyOrderSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Unchecking the item does nothing; its source is cast to ColorMenuItem.
    if (((ColorMenuItem) e.getSource()).getSelection()) {
      if (view.isTreeView()) {
        view.viewContainer.getTreeViewState().setSortMode(null);
      }
      if (view.isTableView()) {
        view.viewContainer.getTableViewState().setSortMode(null);
      }
    }
  }
}
