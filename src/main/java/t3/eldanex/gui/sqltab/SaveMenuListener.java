package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills the save drop-down menu of the SQL tab each time it is shown.
 */
final class SaveMenuListener extends MenuAdapter {

	private final SqlQueryTab tab;
	private final Menu menu;

	SaveMenuListener(SqlQueryTab tab, Menu menu) {
		this.tab = tab;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// The items are rebuilt on each showing so they match the tab's current state. The old
		// ones are disposed first.
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		// The order of these calls is the order of the menu items.
		tab.addSaveQueryItem(menu);
		tab.addSaveQueryAsItem(menu);
		tab.addSaveFileItem(menu);
		tab.addSaveFileAsItem(menu);
	}
}
