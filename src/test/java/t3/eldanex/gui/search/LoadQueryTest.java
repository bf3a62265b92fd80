/*
 * Checks that choosing a saved find query through the "Load Query..." menu item puts its filter
 * into the query bar of the open search tab. The query is saved under the root folder and a helper
 * queued on the display picks it in the dialog. The test then pumps events until the filter shows
 * up or ten seconds pass.
 */
package t3.eldanex.gui.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.AppEnvironment;
import eldanex.gui.GuiFixture;
import t3.eldanex.gui.store.QueryStore;
import t3.utils.find.FindQuery;

class LoadQueryTest extends GuiFixture {

	@BeforeEach
	void setUp() {
		openWindow(true);
	}

	private static Tree tree(Composite parent) {
		return (Tree) find(parent, c -> c instanceof Tree);
	}

	@Test
	void queryMenuLoadsASavedQueryIntoTheSearchTabQueryBar() {
		// The query text sits inside JSON, and only its filter part, "{state: 'open'}", is
		// expected in the bar.
		FindQuery query = new FindQuery("{\"query\": \"{state: 'open'}\", \"skip\": \"0\", \"limit\": \"0\"}");
		query.setName("open orders");
		// Under the root folder the query appears as the first child of the dialog tree's first
		// item.
		query.setParentId(QueryStore.getRootFolderId());
		QueryStore.FIND.save(query);
		AppEnvironment.getLicenseManager().setTrial(true);
		SearchTabs.open(window.getMainFolder(), connection, "local", "shop");
		SearchView view = (SearchView) window.getMainFolder().getSelectedDTab().getControl();

		// Queued before the menu item fires, so it runs from the event loop while the load dialog
		// is showing and finds the dialog as the active shell.
		display.asyncExec(() -> {
			Shell dialog = display.getActiveShell();
			Tree tree = tree(dialog);
			TreeItem root = tree.getItem(0);
			root.setExpanded(true);
			// Selecting the first child and sending DefaultSelection acts as a double click on the
			// saved query.
			tree.setSelection(root.getItem(0));
			tree.notifyListeners(SWT.DefaultSelection, new Event());
		});
		// Every top-level menu is searched, and the item is matched by prefix.
		for (MenuItem menu : window.getMenuBar().getItems()) {
			for (MenuItem item : menu.getMenu().getItems()) {
				if (item.getText().startsWith("Load Query...")) {
					item.notifyListeners(SWT.Selection, new Event());
				}
			}
		}
		// Dispatches events for at most ten seconds until the filter contains "open"; on timeout
		// the assertion below fails.
		long end = System.currentTimeMillis() + 10000;
		while (!view.getQueryToolbar().getFilter().contains("open") && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		assertEquals("{state: 'open'}", view.getQueryToolbar().getFilter().trim());
	}
}
