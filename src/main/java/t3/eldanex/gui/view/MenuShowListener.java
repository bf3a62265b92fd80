package t3.eldanex.gui.view;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Refills the field tree's context menu each time just before it is shown.
 */
class MenuShowListener extends MenuAdapter {
    final FieldTreeView view;
    final Menu menu;

    MenuShowListener(FieldTreeView view, Menu menu) {
        this.view = view;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Refilling on every show makes the menu match the current selection, never an earlier
        // one.
        view.fillContextMenu(menu);
    }
}
