/*
 * Tests the query profiler tab of a database against a server holding one document in shop.people.
 * Tests that need recorded queries set the shop database's profiling level to 2 with the profile
 * command, run their queries, then open the tab from the database's context menu in the tree. They
 * then wait for rows in the first table, which lists query groups; choosing a group fills the runs
 * table, and choosing a run shows its code and plan.
 */
package t3.eldanex.gui.profiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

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
		// Level 2 makes the server profile every operation on the database, so the find below is
		// recorded.
		connection.getDatabase("shop").runCommand(new Document("profile", 2));
		connection.getDatabase("shop").getCollection("people").find(new Document("name", "Alice")).first();
		QueryProfilerTab tab = openProfiler();
		Table groups = tables(tab).get(0);
		// Pumps events for up to ten seconds: readAndDispatch returns false when nothing is
		// queued, and sleep then waits for the next event.
		long end = System.currentTimeMillis() + 10000;
		while (groups.getItemCount() == 0 && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		assertTrue(tab.profilerToggle.isSelected());
		assertEquals(1, groups.getItemCount());
		// Column 0 holds the namespace and column 1 the operation kind.
		assertEquals("shop.people", groups.getItem(0).getText(0));
		assertEquals("query", groups.getItem(0).getText(1));
	}

	@Test
	void queriesWithOperatorsAreGroupedByShapeAndShowTheirPlan() {
		MongoCollection<Document> people = connection.getDatabase("shop").getCollection("people");
		// The index on name is what lets the plan column of the $ne group read IXSCAN.
		people.createIndex(new Document("name", 1));
		connection.getDatabase("shop").runCommand(new Document("profile", 2));
		// The two $ne finds differ only in their value, so exact grouping keeps all four finds
		// apart while shape grouping merges that pair, leaving three groups.
		people.find(new Document("name", new Document("$ne", "Bob"))).first();
		people.find(new Document("name", new Document("$ne", "Carol"))).first();
		people.find(new Document("name", new Document("$regex", "^A"))).first();
		people.find(new Document("$or", List.of(new Document("name", "Alice"), new Document("age", 3)))).first();
		QueryProfilerTab tab = openProfiler();
		Table groups = tables(tab).get(0);
		waitFor(() -> groups.getItemCount() == 4);

		tab.queryShapeButton.setSelection(true);
		// The Selection event is sent by hand after the state change so that the tab regroups.
		tab.queryShapeButton.notifyListeners(SWT.Selection, new Event());
		waitFor(() -> groups.getItemCount() == 3);
		// Finds the merged group by its run count "2" in column 3; column 8 holds its plan
		// summary.
		int ne = IntStream.range(0, 3).filter(i -> groups.getItem(i).getText(3).equals("2")).findFirst().getAsInt();
		assertTrue(groups.getItem(ne).getText(8).startsWith("IXSCAN"), groups.getItem(ne).getText(8));
		groups.select(ne);
		groups.notifyListeners(SWT.Selection, new Event());
		Table runs = tab.resultsTable.viewer.getTable();
		waitFor(() -> runs.getItemCount() == 2);
		runs.select(0);
		runs.notifyListeners(SWT.Selection, new Event());
		assertTrue(find(tab, c -> c instanceof Label && ((Label) c).getText().startsWith("Query plan and execution")) != null);
	}

	@Test
	void exactQueryGroupsOfOrCountAndAggregateQueriesListTheirOwnEntries() {
		MongoCollection<Document> people = connection.getDatabase("shop").getCollection("people");
		connection.getDatabase("shop").runCommand(new Document("profile", 2));
		// Five operations: a plain find, an $or find, a count command, and two aggregations that
		// share the same $match, each expected in its own group.
		people.find(new Document("qty", 7)).first();
		people.find(new Document("$or", List.of(new Document("name", "Alice"), new Document("qty", 3)))).first();
		connection.getDatabase("shop").runCommand(new Document("count", "people").append("query", new Document("qty", 8)));
		Document match = new Document("$match", new Document("qty", 9));
		people.aggregate(List.of(match)).first();
		people.aggregate(List.of(match, new Document("$sort", new Document("qty", 1)))).first();
		QueryProfilerTab tab = openProfiler();
		Table groups = tables(tab).get(0);
		waitFor(() -> groups.getItemCount() == 5);
		// Exactly one group is not a query and shows the shape text "{ 1 field }".
		assertEquals(1, IntStream.range(0, 5)
				.filter(i -> !groups.getItem(i).getText(1).equals("query") && groups.getItem(i).getText(2).equals("{ 1 field }")).count());
		Table runs = tab.resultsTable.viewer.getTable();
		List<String> codes = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			// The run shown before selecting is remembered, so the wait below accepts only a row
			// with different data and never the previous group's run.
			Object shown = runs.getItemCount() == 0 ? null : runs.getItem(0).getData();
			groups.select(i);
			groups.notifyListeners(SWT.Selection, new Event());
			waitFor(() -> runs.getItemCount() == 1 && runs.getItem(0).getData() != shown);
			runs.select(0);
			runs.notifyListeners(SWT.Selection, new Event());
			codes.add(((StyledText) find(tab, c -> c instanceof StyledText && ((StyledText) c).getText().contains("$match"))).getText());
		}
		// Each group's code is taken from the StyledText containing "$match"; among them, one must
		// keep the $or and one the count's value 8.
		assertTrue(codes.stream().anyMatch(code -> code.contains("$or")) && codes.stream().anyMatch(code -> code.contains("8")), codes.toString());
	}

	@Test
	void savedStateKeepsTheServerVersionInTheFormTheRestoredTabChecks() {
		QueryProfilerTab tab = openProfiler();
		// The state keeps the version as format() text, the form a restored tab compares.
		assertEquals(connection.getServerVersion().format(), tab.getState().get("serverVersion"));
	}

	@Test
	void closingTheTabBeforeTheProfilingStatusArrivesRaisesNoError() {
		// No assertion: the test passes as long as closing at once and pumping events for two
		// seconds throws nothing.
		openProfiler();
		window.getMainFolder().getSelectedDTab().close(true);
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	private QueryProfilerTab openProfiler() {
		AppEnvironment.getLicenseManager().setTrial(true);
		TreeController tree = window.getSidePanel().getTreeController();
		tree.reload();
		// With the shop database selected, the tree's context menu offers Query Profiler; clicking
		// it selects the new tab, whose control is returned.
		tree.select(connection, "shop", null);
		for (MenuItem item : tree.getViewer().getTree().getMenu().getItems()) {
			if (item.getText().equals("Query Profiler")) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
		return (QueryProfilerTab) window.getMainFolder().getSelectedDTab().getControl();
	}

	private static List<Table> tables(Composite parent) {
		return controls(parent, Table.class);
	}
}
