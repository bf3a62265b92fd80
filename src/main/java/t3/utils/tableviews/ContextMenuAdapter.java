/*
 * Rebuilds the host's context menu on each showing: existing items are disposed, then listeners
 * fill the empty menu; listeners are also told when it hides.
 */
package t3.utils.tableviews;

import java.util.function.Consumer;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

class ContextMenuAdapter extends MenuAdapter {

  final TableViewerHost host;

  ContextMenuAdapter(TableViewerHost host) {
    this.host = host;
  }

  @Override
  public void menuHidden(@SuppressWarnings("unused") MenuEvent arg0) {
    host.listeners.forEach((Consumer<TableViewerListener>) (listener) -> listener.onMenuHidden(host.menu));
  }

  @SuppressWarnings("unused")
  @Override
  public void menuShown(MenuEvent arg0) {
    // Without this, items added on earlier showings would accumulate.
    for (MenuItem item : host.menu.getItems())
      item.dispose();

    host.listeners.forEach((Consumer<TableViewerListener>) (a) -> a.onMenuShown(host.menu));
  }

}
