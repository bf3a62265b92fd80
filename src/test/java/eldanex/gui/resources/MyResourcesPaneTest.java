/*
 * GUI tests that open a `MainWindow` on the fixture's display and drive the "My Resources" pane by
 * firing SWT events directly at its tree, menus and tool items. The first test saves a connection
 * through the fixture and a query through `QueryStore`, then expects both listed. It renames the
 * query through its context menu, with a queued runnable answering the dialog. Other tests check
 * that a top node's menu listener fires when the tree's menu is shown, and that the pane can be
 * popped out into its own shell and returned.
 */
package eldanex.gui.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import app.sharing.menu.EditorSupportBase;
import eldanex.gui.GuiFixture;
import eldanex.gui.MainWindow;
import t3.eldanex.gui.store.QueryStore;
import t3.utils.find.FindQuery;

class MyResourcesPaneTest extends GuiFixture
{
	@Test
	void listsSavedConnectionAndQueryAndRenamesTheQueryFromItsMenu()
	{
		saveConnection();
		FindQuery query = new FindQuery("{\"query\": \"{state: 'open'}\"}");
		query.setName("open orders");
		query.setParentId(QueryStore.getRootFolderId());
		QueryStore.FIND.save(query);
		MainWindow window = new MainWindow(display);
		window.open();

		// The resource tree widget is the first child of the pane's `resourceTree`.
		Tree tree = (Tree) window.getResourcesPane().resourceTree.getChildren()[0];
		// `texts` flattens each top node with its children into "top: child" strings.
		assertEquals(List.of("My Connections: local", "My Queries: open orders"), texts(tree));

		TreeItem queryItem = tree.getItem(1).getItem(0);
		tree.setSelection(queryItem);
		// Firing Show lets the menu's listeners build their items for the current selection, so
		// the Rename item exists before it is looked up.
		tree.getMenu().notifyListeners(SWT.Show, new Event());
		// Queued before the Rename item is fired; the assertion right after expects the rename
		// finished, so the runnable fills and confirms the dialog while it is open.
		display.asyncExec(() -> answer("closed orders"));
		item(tree, "&Rename open orders").notifyListeners(SWT.Selection, new Event());
		assertEquals("closed orders", QueryStore.FIND.find(query.getId()).getName());

		// The assertion after pressing the last tool item expects the tree to show the new name.
		ToolBar toolBar = (ToolBar) ((Composite) window.getResourcesPane().getChildren()[0]).getChildren()[1];
		toolBar.getItem(toolBar.getItemCount() - 1).notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("My Connections: local", "My Queries: closed orders"), texts(tree));
	}

	@Test
	void aTopNodeListensForTheTreesContextMenu()
	{
		MainWindow window = new MainWindow(display);
		window.open();
		Tree tree = (Tree) window.getResourcesPane().resourceTree.getChildren()[0];
		List<String> heard = new ArrayList<>();
		((EditorSupportBase) tree.getItem(0).getData()).addMenuListener(MenuListener.menuShownAdapter(e -> heard.add("shown")));
		tree.getMenu().notifyListeners(SWT.Show, new Event());
		assertEquals(List.of("shown"), heard);
	}

	@Test
	void viewMenuPopsThePaneOutAndTakesItBackWhenTheWindowCloses()
	{
		MainWindow window = new MainWindow(display);
		window.open();
		MyResourcesPane pane = window.getResourcesPane();
		Composite sidePanel = pane.getParent();

		MenuItem popOut = null;
		// Scans every menu of the menu bar; the last item with that text wins, and if none matches
		// `popOut` stays null.
		for (MenuItem top : window.getMenuBar().getItems())
		{
			for (MenuItem item : top.getMenu().getItems())
			{
				popOut = "Pop Out My Resources".equals(item.getText()) ? item : popOut;
			}
		}
		popOut.notifyListeners(SWT.Selection, new Event());
		// After popping out, the pane lives in a shell other than the main one.
		Shell popped = pane.getShell();
		assertNotSame(MainWindow.getShell(), popped);

		// Closing the popped shell must put the pane back into its original side panel.
		popped.close();
		assertSame(sidePanel, pane.getParent());
	}

	private static List<String> texts(Tree tree)
	{
		List<String> texts = new ArrayList<>();
		for (TreeItem top : tree.getItems())
		{
			for (TreeItem child : top.getItems())
			{
				texts.add(top.getText() + ": " + child.getText());
			}
		}
		return texts;
	}

	private static MenuItem item(Tree tree, String text)
	{
		for (MenuItem item : tree.getMenu().getItems())
		{
			if (text.equals(item.getText()))
			{
				return item;
			}
		}
		// Fails the test by name when the menu has no such item.
		throw new AssertionError("no menu item " + text);
	}

	private void answer(String name)
	{
		// Fills the first Text field and presses OK in each visible shell other than the main
		// window.
		for (Shell shell : display.getShells())
		{
			if (shell != MainWindow.getShell() && shell.isVisible())
			{
				controls(shell, Text.class).get(0).setText(name);
				button(shell, "OK").notifyListeners(SWT.Selection, new Event());
			}
		}
	}
}
