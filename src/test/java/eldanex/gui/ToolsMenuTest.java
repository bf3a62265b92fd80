/*
 * Checks that the main window's Tools menu holds items only while shown: a Show event fills it
 * with ten items, selecting the first opens a tab whose control is an IntelliShellTab, and a Hide
 * event empties it again.
 */
package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.eldanex.gui.input.IntelliShellTab;

class ToolsMenuTest extends GuiFixture {

	@BeforeEach
	void setUp() {
		openWindow(false);
	}

	@Test
	void toolsMenuIsBuiltWhenShownAndOpensAnIntelliShellOnTheSelectedConnection() {
		Menu tools = null;
		for (MenuItem item : window.getMenuBar().getItems()) {
			if (item.getText().equals("&Tools")) {
				tools = item.getMenu();
			}
		}
		assertNotNull(tools);
		// Events go straight to the menu's listeners, so no real mouse or popup is needed.
		tools.notifyListeners(SWT.Show, null);
		assertEquals(10, tools.getItemCount());
		tools.getItem(0).notifyListeners(SWT.Selection, null);
		assertNotNull(window.findTab(tab -> tab.getTabControl() instanceof IntelliShellTab));
		tools.notifyListeners(SWT.Hide, null);
		assertEquals(0, tools.getItemCount());
	}
}
