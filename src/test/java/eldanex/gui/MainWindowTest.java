/*
 * Exercises the main window end to end. This covers start and title, the connection manager, quick
 * connect, the Help, Window, Edit and Collection menus, key bindings from preferences, the
 * connection tree toolbars, tutorial tabs and a comparison tab. Dialogs are handled by queuing a
 * runnable with asyncExec before the call that opens them, so it runs once their event loop is
 * going and records or closes the active shell. The private helpers walk menus, trees and tables
 * to read texts or select rows.
 */
package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import app.compare.config.CollectionConfig;
import app.compare.config.ComparisonConfig;
import app.compare.config.FieldMode;
import app.compare.results.CompareResultsTab;
import t3.utils.connman.Connection2;
import t3.utils.connman.ServerConnection;
import t3.utils.keymap.KeyBindings;
import t3.utils.keymap.KeyStroke;
import t3.utils.keymap.ShortcutAction;
import t3.utils.settings.AppSettings;
import t3.utils.tabfolder.support.DockManager;
import utils.docsview.CollectionResultsView;

class MainWindowTest extends GuiFixture
{
	@Test
	void startsIntoAnOpenTitledMainWindow()
	{
		MainWindow window = new MainWindow(display);
		window.open();
		Shell shell = MainWindow.getShell();
		// getInstance and getShell are static, and after open they return this window and its
		// shell.
		assertSame(window, MainWindow.getInstance());
		assertTrue(shell.isVisible());
		assertEquals(MainWindow.TITLE, shell.getText());
		assertFalse(shell.getMenuBar() == null);
		// The close is queued before runEventLoop, which returns after it, when the shell is
		// disposed.
		display.asyncExec(shell::close);
		window.runEventLoop();
		assertTrue(shell.isDisposed());
	}

	@Test
	void createsConnectionInManagerConnectsAndTreeListsAndRefreshesCollections()
	{
		MainWindow window = new MainWindow(display);
		window.open();
		ConnectionManagerDialog manager = new ConnectionManagerDialog(MainWindow.getShell(), window);
		// A non-blocking open lets the test press the manager's buttons directly.
		manager.setBlockOnOpen(false);
		manager.open();
		// NEW_ID opens an edit dialog. This runnable fills its first two Text fields with the name
		// and the server's host:port, then presses the default button.
		display.asyncExec(() -> {
			Shell edit = display.getActiveShell();
			List<Text> fields = controls(edit, Text.class);
			fields.get(0).setText("local");
			fields.get(1).setText("127.0.0.1:" + server.getLocalAddress().getPort());
			edit.getDefaultButton().notifyListeners(SWT.Selection, new Event());
		});
		manager.buttonPressed(ConnectionManagerDialog.NEW_ID);
		// get(0) takes the new connection as the first saved one.
		Connection2 saved = MainMenu.getSavedConnections().get(0);
		assertEquals("local", saved.getName());
		assertTrue(selectRow(manager.getShell(), saved));
		manager.buttonPressed(ConnectionManagerDialog.CONNECT_ID);

		ServerConnection connection = window.getConnections().find(saved.getIdString(), false);
		connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
		TreeController tree = window.getSidePanel().getTreeController();
		tree.reload();
		tree.select(connection, "shop", "orders");
		assertEquals("orders", tree.getViewer().getTree().getSelection()[0].getText());

		connection.getDatabase("shop").createCollection("customers");
		// The first item of the side panel's third toolbar is fired, and the tree then lists the
		// collection created behind its back, in name order.
		controls(window.getSidePanel(), ToolBar.class).get(2).getItem(0).notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("customers", "orders"), names(tree.getViewer(), "local", "shop", "Collections"));
	}

	@Test
	void quickConnectOpensSavedConnectionByItsKeyItem()
	{
		Connection2 saved = saveConnection();
		MainWindow window = new MainWindow(display);
		window.open();

		// The first entry of the Quick Connect submenu carries QUICK_CONNECT_1's first
		// accelerator, and selecting it opens that connection in the tree.
		MenuItem quick = item(window.getMenuBar(), "File", "Quick Connect").getMenu().getItem(0);
		assertEquals(ShortcutAction.QUICK_CONNECT_1.getFirstAccelerator(), quick.getAccelerator());
		quick.notifyListeners(SWT.Selection, new Event());

		assertEquals(List.of(window.getConnections().find(saved.getIdString(), false)),
				window.getSidePanel().getTreeController().getConnections());
	}

	@Test
	void helpAboutShowsTheAboutDialog()
	{
		MainWindow window = new MainWindow(display);
		window.open();
		List<String> titles = new ArrayList<>();
		// Every shell but the main one is recorded and closed, so the About dialog must be the
		// only extra shell.
		display.asyncExec(() -> {
			for (Shell shell : display.getShells())
			{
				if (shell != MainWindow.getShell())
				{
					titles.add(shell.getText());
					shell.close();
				}
			}
		});
		item(window.getMenuBar(), "Help", "About").notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("About " + MainWindow.TITLE), titles);
	}

	@Test
	void windowMenuListsOpenWindowsAndBringsTheChosenOneBack()
	{
		MainWindow window = new MainWindow(display);
		window.open();
		Shell other = new Shell(display);
		other.setText("Detached tabs");
		other.open();
		// The shell is minimized so that choosing it in the menu can be checked by its restore.
		other.setMinimized(true);
		Menu windowMenu = item(window.getMenuBar(), "Window", null).getMenu();
		// Items are read after SWT.Show, and they list the main window first, then the other shell
		// by its title.
		windowMenu.notifyListeners(SWT.Show, new Event());
		assertEquals(List.of(MainWindow.TITLE, "Detached tabs"), texts(windowMenu));

		windowMenu.getItem(1).notifyListeners(SWT.Selection, new Event());
		assertFalse(other.getMinimized());
	}

	@Test
	void windowMenuMakesAChosenWindowOfDetachedTabsTheActiveDock()
	{
		MainWindow window = new MainWindow(display);
		window.open();
		DockManager main = DockManager.forShell(MainWindow.getShell());
		// Detaching the selected tab opens another shell, and events are run until idle so that
		// shell exists before it is looked up.
		main.detachTab(window.getMainFolder().getSelectedDTab(), null);
		while (display.readAndDispatch())
		{
		}
		Shell other = List.of(display.getShells()).stream().filter(s -> s != MainWindow.getShell()).findFirst().get();
		DockManager detached = DockManager.forShell(other);
		// The main dock is made active first, so choosing the detached window in the menu has to
		// switch the dock.
		window.activate(main);
		Menu windowMenu = item(window.getMenuBar(), "Window", null).getMenu();
		windowMenu.notifyListeners(SWT.Show, new Event());

		windowMenu.getItem(1).notifyListeners(SWT.Selection, new Event());
		// After the switch, getMainFolder returns the detached dock's active folder.
		assertSame(detached.getActiveFolder(), window.getMainFolder());
	}

	@Test
	void editPreferencesAndTreeMenuOpenThePreferencesDialog()
	{
		MainWindow window = new MainWindow(display);
		window.open();
		List<String> titles = new ArrayList<>();
		// Records and closes the active dialog, and is queued once before each of the two opens.
		Runnable closeDialog = () -> {
			titles.add(display.getActiveShell().getText());
			display.getActiveShell().close();
		};
		display.asyncExec(closeDialog);
		item(window.getMenuBar(), "Edit", "Preferences").notifyListeners(SWT.Selection, new Event());
		display.asyncExec(closeDialog);
		// The tree's context menu item is matched by prefix.
		for (MenuItem treeItem : window.getSidePanel().getTreeController().getViewer().getTree().getMenu().getItems())
		{
			if (treeItem.getText().startsWith("Preferences"))
			{
				treeItem.notifyListeners(SWT.Selection, new Event());
			}
		}
		assertEquals(List.of("Preferences", "Preferences"), titles);
	}

	@Test
	void menuFollowsTheKeysSavedInPreferencesAndRunsOnEachKeyOfAnAction()
	{
		MainWindow window = new MainWindow(display);
		window.open();
		// A copy is edited and then stored with setKeyBindings. The menu reflects the stored keys,
		// which adds Mod1+Shift+K to Preferences and Mod1+Alt+K to Save File As.
		KeyBindings keys = AppSettings.getInstance().getKeyBindings().copy();
		keys.add(ShortcutAction.MAIN_MENU_EDIT_PREFERENCES, KeyStroke.of(SWT.MOD1 | SWT.SHIFT, 'K'));
		KeyStroke saveAs = KeyStroke.of(SWT.MOD1 | SWT.ALT, 'K');
		keys.add(ShortcutAction.MAIN_MENU_FILE_SAVE_FILE_AS, saveAs);
		AppSettings.getInstance().setKeyBindings(keys);

		MenuItem saveAsItem = item(window.getMenuBar(), "File", "Save File As");
		// The item text ends with a tab and the formatted stroke, and the accelerator is the
		// stroke's serialized int.
		assertEquals("Save File &As...\t" + saveAs.format(), saveAsItem.getText());
		assertEquals(saveAs.toSerialized(), saveAsItem.getAccelerator());
		List<String> titles = new ArrayList<>();
		display.asyncExec(() -> {
			titles.add(display.getActiveShell().getText());
			display.getActiveShell().close();
		});
		// A KeyDown for lowercase k with Mod1+Shift is sent to the shell, and the added
		// Preferences stroke opens the dialog that the runnable above closes.
		Event second = new Event();
		second.keyCode = 'k';
		second.stateMask = SWT.MOD1 | SWT.SHIFT;
		MainWindow.getShell().notifyListeners(SWT.KeyDown, second);
		assertEquals(List.of("Preferences"), titles);
	}

	@Test
	void connectionTreeToolsAllShowAtTheDefaultSize()
	{
		MainWindow window = new MainWindow(display);
		window.open();
		ConnectionTreePanel panel = window.getSidePanel();
		List<String> shown = new ArrayList<>();
		for (ToolBar bar : controls(panel, ToolBar.class))
		{
			for (ToolItem tool : bar.getItems())
			{
				// Tool bounds are relative to their toolbar, so they are mapped into the panel. A
				// tool counts as shown when its right edge is within the client width, so x 250
				// plus width 40 ends at 290, which is inside 300.
				Rectangle bounds = display.map(bar, panel, tool.getBounds());
				if (bounds.x + bounds.width <= panel.getClientArea().width)
				{
					shown.add(tool.getText());
				}
			}
		}
		assertEquals(List.of("Connect", "Manager", "Refresh", "Expand", "Collapse", "Import", "Export", "Compare", "SQL", "Tasks"),
				shown);
	}

	@Test
	void doubleClickAndCollectionMenuOpenTheSelectedCollectionInATab()
	{
		openWindow(true);
		connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
		TreeController tree = window.getSidePanel().getTreeController();
		tree.reload();
		tree.select(connection, "shop", "orders");

		// SWT sends DefaultSelection for a double click on a tree.
		tree.getViewer().getTree().notifyListeners(SWT.DefaultSelection, new Event());
		CollectionResultsView panel = (CollectionResultsView) window.getMainFolder().getSelectedDTab().getTabControl();
		assertEquals("orders", panel.getCollectionName());
		// Documents arrive later, so events are pumped for up to 10 seconds until the list is
		// filled.
		long loading = System.currentTimeMillis() + 10000;
		while (panel.getDocuments().isEmpty() && System.currentTimeMillis() < loading)
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
		assertEquals(1, panel.getDocuments().size());

		// The menu item opens another tab for the same collection and selects it.
		int tabs = window.getMainFolder().getItemCount();
		item(window.getMenuBar(), "Collection", "Open Collection Tab").notifyListeners(SWT.Selection, new Event());
		assertEquals(tabs + 1, window.getMainFolder().getItemCount());
		assertEquals("orders", window.getMainFolder().getSelectedDTab().getText());
	}

	@Test
	void helpTutorialOpensItsTabOnceAndSelectsItAgain()
	{
		MainWindow window = new MainWindow(display);
		window.open();
		MenuItem tutorial = item(window.getMenuBar(), "Help", "Tutorials").getMenu().getItem(0);
		tutorial.notifyListeners(SWT.Selection, new Event());
		int tabs = window.getMainFolder().getItemCount();
		// Selecting tab 0 moves away from the tutorial, so the second click must select the
		// existing tab rather than add one.
		window.getMainFolder().setSelection(0);

		tutorial.notifyListeners(SWT.Selection, new Event());
		// Runs pending events until idle so a queued selection finishes before the checks.
		while (display.readAndDispatch())
		{
		}
		assertEquals(tabs, window.getMainFolder().getItemCount());
		assertEquals("Aggregation tutorial", window.getMainFolder().getSelectedDTab().getText());
	}

	private static List<String> texts(Menu menu)
	{
		List<String> texts = new ArrayList<>();
		for (MenuItem item : menu.getItems())
		{
			texts.add(item.getText());
		}
		return texts;
	}

	private static List<String> names(TreeViewer viewer, String... path)
	{
		// The tree is expanded first so the nested items exist. At each step, the last item whose
		// text starts with the step is followed.
		viewer.expandAll();
		TreeItem[] items = viewer.getTree().getItems();
		for (String step : path)
		{
			TreeItem found = null;
			for (TreeItem item : items)
			{
				if (item.getText().startsWith(step))
				{
					found = item;
				}
			}
			items = found.getItems();
		}
		List<String> names = new ArrayList<>();
		for (TreeItem item : items)
		{
			names.add(item.getText());
		}
		return names;
	}

	/**
	 * Selects the table row showing the element, as a click does.
	 */
	private static boolean selectRow(Composite parent, Object element)
	{
		for (Control child : parent.getChildren())
		{
			if (child instanceof Table)
			{
				Table table = (Table) child;
				for (TableItem row : table.getItems())
				{
					// Rows are matched by identity with the element stored as their data.
					if (row.getData() == element)
					{
						table.setSelection(row);
						// setSelection does not send Selection, so the event is sent to run the
						// table's listeners as a click does.
						table.notifyListeners(SWT.Selection, new Event());
						return true;
					}
				}
			}
			// Nested composites are searched depth first, and the first match ends the search.
			if (child instanceof Composite && selectRow((Composite) child, element))
			{
				return true;
			}
		}
		return false;
	}

	@Test
	void compareTabRunsOnTheWindowsTaskRunnerAndShowsTheDifferences() throws Exception
	{
		MainWindow window = new MainWindow(display);
		window.open();
		// A separate connection is opened for the comparison and closed at the end.
		ServerConnection connection = ServerConnection.open(standInConnection());
		// Only _id 2 differs (n is 2 in a and 3 in b), so one document is expected to differ.
		connection.getDatabase("shop").getCollection("a").insertMany(List.of(new Document("_id", 1).append("n", 1), new Document("_id", 2).append("n", 2)));
		connection.getDatabase("shop").getCollection("b").insertMany(List.of(new Document("_id", 1).append("n", 1), new Document("_id", 2).append("n", 3)));
		ComparisonConfig comparison = new ComparisonConfig(
				new CollectionConfig(connection.getId(), "shop", "a", "{}", "{}"),
				new CollectionConfig(connection.getId(), "shop", "b", "{}", "{}"),
				true, null, FieldMode.IGNORE_FIELDS, null, null);

		CompareResultsTab tab = CompareResultsTab.create(window.getMainFolder(), comparison, "a vs b", connection, connection, window.getTaskRunner());
		Composite content = (Composite) tab.getChildren()[0];
		// The tab first shows a working control in its StackLayout, and the test waits up to 10
		// seconds for a different top control.
		Control working = ((StackLayout) content.getLayout()).topControl;
		long end = System.currentTimeMillis() + 10000;
		while (((StackLayout) content.getLayout()).topControl == working && System.currentTimeMillis() < end)
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Overview rows hold the label in column 0 and the value in column 1.
		assertEquals("1", overviewValue(tab, "# Differing documents"));
		connection.close();
	}

	/**
	 * Searches depth first, looking only at tables inside the composites, and returns null when no
	 * row has the label.
	 */
	private static String overviewValue(Composite parent, String label)
	{
		for (Control child : parent.getChildren())
		{
			if (child instanceof Table)
			{
				for (TableItem row : ((Table) child).getItems())
				{
					if (label.equals(row.getText(0)))
						return row.getText(1);
				}
			}
			else if (child instanceof Composite)
			{
				String value = overviewValue((Composite) child, label);
				if (value != null)
					return value;
			}
		}
		return null;
	}
}
