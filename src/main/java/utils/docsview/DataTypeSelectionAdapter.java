/*
 * Menu handler that toggles whether type icons are shown, writing the flipped flag as text under a
 * table or tree setting key.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.settings.AppSettings;
import t3.utils.settings.colors.ColorSettings;

class DataTypeSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  DataTypeSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (view.isTableView()) {
      // The current state comes from AppSettings for the table but from ColorSettings for the
      // tree.
      AppSettings.getInstance().set("showTypeIconsTableView", String.valueOf(!AppSettings.getInstance().isTableTypeIconsShown()));
    } else if (view.isTreeView()) {
      AppSettings.getInstance().set("showTypeIconsTreeView", String.valueOf(!ColorSettings.getInstance().isTreeTypeIconsShown()));
    }
  }
}
