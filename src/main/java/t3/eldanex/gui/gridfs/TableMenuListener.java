package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills the context menu of the file table for the current selection each time it opens.
 */
class TableMenuListener extends MenuAdapter {

    final GridFsViewTab tab;
    final Menu menu;

    TableMenuListener(GridFsViewTab tab, Menu menu) {
        this.tab = tab;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Old items are disposed first, so entries for an earlier selection never linger.
        for (MenuItem item : menu.getItems())
            item.dispose();
        tab.populateMenu(menu);
    }
}
