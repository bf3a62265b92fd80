/*
 * Opens a drop-down menu just under the tool item that was clicked, at the item's lower-left
 * corner.
 */
package utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

class SettingsItemSelectionAdapter extends SelectionAdapter {

  final AbstractDocumentResultsView view;
  final Menu menu;

  SettingsItemSelectionAdapter(AbstractDocumentResultsView view, Menu menu) {
    this.view = view;
    this.menu = menu;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    ToolItem item = (ToolItem) e.widget;
    Rectangle bounds = item.getBounds();
    // Example: an item at x 40, y 2, height 24 puts the menu at toolbar point (40, 26), converted
    // to screen coordinates.
    menu.setLocation(item.getParent().toDisplay(bounds.x, bounds.y + bounds.height));
    menu.setVisible(true);
  }
}
