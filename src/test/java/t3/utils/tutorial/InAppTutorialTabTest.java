/*
 * Opens tutorials in tabs of the real main window. The first test checks that the Reschema
 * tutorial page shows its steps in a browser, and that clearing its "don't show again" box and
 * closing the tab is stored in the settings. The second checks that View > Close Tab closes a
 * tutorial tab and that File > Exit quits while one is open. Settings live in a temporary config
 * folder that is set before the window is built.
 */
package t3.utils.tutorial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eldanex.gui.MainWindow;
import t3.utils.settings.AppSettings;
import t3.utils.tabfolder.support.DockManager;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.tabfolder.support.TabFolder;

class InAppTutorialTabTest {

	@TempDir
	Path configDir;

	private final Display display = Display.getDefault();

	@AfterEach
	void tearDown() {
		// Shells are disposed and events drained before AppSettings is reset, so the next test
		// starts with no window and fresh settings.
		DockManager.disposeAllShells();
		while (display.readAndDispatch()) {
		}
		AppSettings.reset();
	}

	private void waitFor(BooleanSupplier condition) {
		// Polls for at most 20 seconds, sleeping when no event is pending; on timeout it just
		// returns, and the assertion that follows fails.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	@Test
	void tutorialFromTheHelpMenuShowsItsStepsAndKeepsTheDontShowAgainChoice() {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		new MainWindow(display).open();
		TabFolder folder = DockManager.findManager(MainWindow.getShell()).getActiveFolder();

		// getInAppTutorial creates the tutorial's tab in the folder, and findTab then locates it.
		TutorialType.RESCHEMA.getInAppTutorial(folder);
		DockTabItem item = TutorialType.RESCHEMA.findTab();
		assertEquals("Reschema tutorial", item.getText());
		InAppTutorialTab tab = (InAppTutorialTab) item.getTabControl();
		// The page loads asynchronously, so the test waits until the steps element exists and has
		// six entries before reading it.
		waitFor(() -> Boolean.TRUE.equals(tab.browser.evaluate("var s = document.getElementById('steps'); return s != null && s.children.length == 6;")));
		assertEquals("Add a Reschema unit:", tab.browser.evaluate("return document.querySelector('#steps .step-title').textContent;"));
		// The box starts out checked.
		assertEquals(Boolean.TRUE, tab.browser.evaluate("return document.getElementById('dont-show-again').checked;"));

		tab.browser.execute("document.getElementById('dont-show-again').click();");
		display.timerExec(300, () -> tab.browser.execute("document.getElementById('close').click();"));
		// Waits until the close button clicked inside the page has disposed the tab item.
		waitFor(item::isDisposed);
		assertTrue(item.isDisposed());
		// AppSettings is reset so the value is read again from the config folder, which shows the
		// cleared box was stored as false.
		AppSettings.reset();
		assertFalse(AppSettings.getInstance().isReschemaTutorialDontShowAgain());
	}

	@Test
	void viewCloseTabClosesATutorialAndExitQuitsWhileOneIsOpen() {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		new MainWindow(display).open();
		TabFolder folder = DockManager.findManager(MainWindow.getShell()).getActiveFolder();
		TutorialType.AGGREGATION.createInAppTutorialTab(folder);
		DockTabItem item = TutorialType.AGGREGATION.findTab();
		// Activating the tab makes it the one that Close Tab acts on.
		item.activate(false);
		menuItem("View", "Close Tab").notifyListeners(SWT.Selection, null);
		assertTrue(item.isDisposed());

		TutorialType.AGGREGATION.createInAppTutorialTab(folder);
		// A second tutorial is opened so that Exit runs while a tutorial tab is open, and the main
		// shell must then be gone.
		menuItem("File", "Exit").notifyListeners(SWT.Selection, null);
		assertTrue(MainWindow.getShell() == null || MainWindow.getShell().isDisposed());
	}

	private static MenuItem menuItem(String menu, String text) {
		// Menu texts are compared with "&" removed: top-level menus by exact match and items by
		// prefix, so text after an item's label does not matter. A missing item fails the test
		// with its menu path.
		for (MenuItem top : MainWindow.getShell().getMenuBar().getItems())
			for (MenuItem item : top.getText().replace("&", "").equals(menu) ? top.getMenu().getItems() : new MenuItem[0])
				if (item.getText().replace("&", "").startsWith(text))
					return item;
		throw new AssertionError(menu + " > " + text);
	}
}
