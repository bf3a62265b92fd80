/*
 * Opens SettingsNavigator over a MainWindow without blocking and checks two flows. Pressing OK
 * saves a changed page setting, which is still there after AppSettings is reset. Filtering by text
 * narrows the shown pages and moves the selection onto a remaining page.
 */
package t3.utils.gui.dialogs.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import eldanex.gui.ConfigFixture;
import eldanex.gui.MainWindow;
import t3.utils.gui.dialogs.settings.pages.SettingsPage;
import t3.utils.settings.AppSettings;

class SettingsNavigatorTest extends ConfigFixture {

	private SettingsNavigator openDialog(SettingsPage page) {
		MainWindow window = new MainWindow(display);
		// The dialog is parented on MainWindow.getShell(), so the main window is opened before it.
		window.open();
		SettingsNavigator dialog = new SettingsNavigator(MainWindow.getShell(), page);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	@Test
	void okSavesThePagesAndTheValuesSurviveARestart() {
		SettingsNavigator dialog = openDialog(SettingsPage.MONGODB_TOOLS);
		assertEquals(SettingsPage.MONGODB_TOOLS, dialog.getSelectedPage());
		assertEquals(List.of(SettingsPage.values()), dialog.getShownPages());
		assertTrue(AppSettings.getInstance().isQuickstartAutoOpen());
		// setSelection sends no Selection event, so the saved value shows that the page reads the
		// check box when OK is pressed.
		button(dialog.getShell(), "Open the Quickstart tab at start").setSelection(false);
		dialog.okPressed();

		AppSettings.reset();
		assertFalse(AppSettings.getInstance().isQuickstartAutoOpen());
	}

	@Test
	void searchListsOnlyThePagesWithTheText() {
		SettingsNavigator dialog = openDialog(SettingsPage.GENERAL);
		dialog.filterPages("mongorestore");
		assertEquals(List.of(SettingsPage.MONGODB_TOOLS), dialog.getShownPages());
		assertEquals(SettingsPage.MONGODB_TOOLS, dialog.getSelectedPage());
		dialog.filterPages("sybase");
		assertEquals(List.of(SettingsPage.JDBC_DRIVERS), dialog.getShownPages());
	}
}
