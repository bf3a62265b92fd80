/*
 * Switches the results view to the view type chosen in the combo, logging the switch first.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewTypeSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  ViewTypeSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    ViewType viewType = view.getSelectedViewType();
    view.logViewTypeSwitch(viewType);
    // Each show call passes true so the choice is kept; TREE, and any type other than TABLE or
    // JSON, falls to the tree view.
    switch (viewType) {
    case TABLE:
      view.showTableView(true);
      break;
    case JSON:
      view.showJsonView(true);
      break;
    default:
      view.showTreeView(true);
      break;
    }
  }
}
