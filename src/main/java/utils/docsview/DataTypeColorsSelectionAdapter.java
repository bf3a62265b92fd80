/*
 * Menu handler that flips the "type colours" setting of the current view kind, stored as the
 * string "true" or "false".
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.settings.AppSettings;
import t3.utils.settings.colors.ColorSettings;

class DataTypeColorsSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;

  DataTypeColorsSelectionAdapter(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (view.isTableView()) {
      // The new value is the negation of what the table colour settings now report, so each click
      // toggles it.
      AppSettings.getInstance().set("showTypeColorsTableView", String.valueOf(!AppSettings.getInstance().getTableColorSettings().isEnabled()));
    } else if (view.isTreeView()) {
      AppSettings.getInstance().set("showTypeColorsTreeView", String.valueOf(!ColorSettings.getInstance().getTreeColorSettings().isEnabled()));
    }
  }
}
