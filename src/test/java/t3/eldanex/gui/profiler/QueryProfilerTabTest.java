package t3.eldanex.gui.profiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.AppEnvironment;
import eldanex.gui.GuiFixture;
import eldanex.gui.TreeController;

class QueryProfilerTabTest extends GuiFixture {

	@BeforeEach
	void setUp() {
		openWindow(true);
		connection.getDatabase("shop").getCollection("people").insertOne(new Document("_id", 1).append("name", "Alice"));
	}

	@Test
	void databaseMenuListsTheFindsTheProfilerRecorded() {
		AppEnvironment.getLicenseManager().setTrial(true);
		connection.getDatabase("shop").runCommand(new Document("profile", 2));
		connection.getDatabase("shop").getCollection("people").find(new Document("name", "Alice")).first();
		TreeController tree = window.getSidePanel().getTreeController();
		tree.reload();
		tree.select(connection, "shop", null);
		for (MenuItem item : tree.getViewer().getTree().getMenu().getItems()) {
			if (item.getText().equals("Query Profiler")) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
		QueryProfilerTab tab = (QueryProfilerTab) window.getMainFolder().getSelectedDTab().getControl();
		Table groups = tables(tab).get(0);
		long end = System.currentTimeMillis() + 10000;
		while (groups.getItemCount() == 0 && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		assertTrue(tab.profilerToggle.isSelected());
		assertEquals(1, groups.getItemCount());
		assertEquals("shop.people", groups.getItem(0).getText(0));
		assertEquals("query", groups.getItem(0).getText(1));
	}

	private static List<Table> tables(Composite parent) {
		return controls(parent, Table.class);
	}
}
