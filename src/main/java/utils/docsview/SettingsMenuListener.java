/*
 * Refreshes the settings menu each time it opens. Color item texts are updated, and the four
 * key-order items are checked to match the sort mode of the table or tree state, whichever view is
 * showing.
 */
package utils.docsview;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

class SettingsMenuListener extends MenuAdapter {

  final AbstractDocumentResultsView view;

  SettingsMenuListener(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void menuShown(MenuEvent e) {
    view.updateColorItemTexts();
    SortMode mode = view.isTableView() ? view.viewContainer.getTableViewState().getSortMode()
        : view.viewContainer.getTreeViewState().getSortMode();
    // A null mode means the view follows the global order, so only the default item is checked.
    view.defaultKeyOrderItem.setSelection(mode == null);
    view.alphabeticalKeyOrderItem.setSelection(mode == SortMode.Alphabetical);
    view.naturalKeyOrderItem.setSelection(mode == SortMode.Natural);
    view.customKeyOrderItem.setSelection(mode == SortMode.Custom);
  }
}
