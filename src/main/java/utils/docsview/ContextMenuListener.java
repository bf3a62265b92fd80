/*
 * Rebuilds a context menu each time it opens: it disposes every item, then lets the view fill the
 * menu for its current state.
 */
package utils.docsview;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class ContextMenuListener extends MenuAdapter {

  final AbstractDocumentResultsView view;

  ContextMenuListener(AbstractDocumentResultsView view) {
    this.view = view;
  }

  @Override
  public void menuShown(MenuEvent e) {
    Menu menu = (Menu) e.widget;
    for (MenuItem item : menu.getItems()) {
      // Without this disposal, each opening would add the items again below the old ones.
      item.dispose();
    }
    view.fillContextMenu(menu);
  }
}
