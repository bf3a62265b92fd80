/*
 * Menu handler that, when its item becomes checked, sets SortMode.Custom on the tree view state,
 * the table view state, or both.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.ColorMenuItem;

class CustomKeyOrderSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  CustomKeyOrderSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // An unchecked item leaves both sort modes alone; the source must be a ColorMenuItem.
    if (((ColorMenuItem) e.getSource()).getSelection()) {
      // The two checks are separate, so a view reporting both kinds updates both states.
      if (view.isTreeView()) {
        view.viewContainer.getTreeViewState().setSortMode(SortMode.Custom);
      }
      if (view.isTableView()) {
        view.viewContainer.getTableViewState().setSortMode(SortMode.Custom);
      }
    }
  }
}
