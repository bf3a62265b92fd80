/*
 * Rebuilds a menu's items from the owning item each time the menu is shown, so the entries match
 * the owner's current state.
 */
package t3.eldanex.gui.view;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class MenuShownListener extends MenuAdapter {
    final Menu menu;
    final CheckableItem owner;

    MenuShownListener(CheckableItem owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        owner.populateMenu(menu);
    }
}
