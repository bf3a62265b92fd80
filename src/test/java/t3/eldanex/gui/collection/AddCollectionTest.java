/*
 * Creates a capped collection through the "Add Collection..." item of the side panel tree's
 * context menu and reads its options back from the server. The dialog is filled in by a timer
 * queued before the menu item fires, since the item opens the dialog as the active shell.
 */
package t3.eldanex.gui.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import eldanex.gui.GuiFixture;
import eldanex.gui.TreeController;

class AddCollectionTest extends GuiFixture {

	@BeforeEach
	void setUp() {
		openWindow(true);
		// The inserted document makes the shop database exist so the tree can select it.
		connection.getDatabase("shop").getCollection("people").insertOne(new Document("_id", 1));
	}

	@Test
	void treeMenuCreatesCappedCollection() {
		TreeController tree = window.getSidePanel().getTreeController();
		tree.reload();
		tree.select(connection, "shop", null);
		// Fields are found by the label in front of them. The checkbox also gets a Selection event
		// because setSelection alone fires no listeners.
		display.timerExec(500, () -> {
			Shell dialog = display.getActiveShell();
			((Text) after(dialog, "Collection Name:")).setText("log");
			Button capped = button(dialog, "Create capped collection");
			capped.setSelection(true);
			capped.notifyListeners(SWT.Selection, new Event());
			((Text) after(dialog, "Maximum size in bytes:")).setText("4096");
			button(dialog, "Create").notifyListeners(SWT.Selection, new Event());
		});
		for (MenuItem item : tree.getViewer().getTree().getMenu().getItems()) {
			if (item.getText().equals("Add Collection...")) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}

		// options stays null if no "log" collection exists, and the get below then throws and
		// fails the test.
		Document options = null;
		for (Document info : connection.getDatabase("shop").listCollections()) {
			if ("log".equals(info.getString("name"))) {
				options = info.get("options", Document.class);
			}
		}
		assertEquals(Boolean.TRUE, options.get("capped"));
		// size is read through Number so the check does not depend on the integer type the server
		// returns.
		assertEquals(4096L, ((Number) options.get("size")).longValue());
	}
}
