/*
 * GUI tests of the value search tab against a "shop" database seeded with one document in "people"
 * and two in "orders". The first test opens the tab from the tree's "Search Values..." menu and
 * checks that it logs exactly one telemetry event. It then searches for "alice" and opens the
 * matching "people" result in a collection tab. The second test checks that a key search matches
 * an array field's name but not its element indices.
 */
package t3.eldanex.gui.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.AppEnvironment;
import app.utils.SearchResult;
import eldanex.gui.GuiFixture;
import eldanex.gui.TreeController;
import t3.utils.telemetry.TelemetryEvent;
import t3.utils.telemetry.TelemetryLogger;
import utils.docsview.CollectionResultsView;

class SearchViewTest extends GuiFixture {

	@BeforeEach
	void setUp() {
		openWindow(true);
		// "Alice" and "alice b." both contain "alice" apart from case, while "Bob" does not, so
		// two results are expected.
		connection.getDatabase("shop").getCollection("people").insertOne(new Document("_id", 1).append("name", "Alice"));
		connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 2).append("buyer", "alice b."));
		connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 3).append("buyer", "Bob"));
	}

	@Test
	void treeMenuOpensTheSearchTabWithItsTelemetryEventAndSearchesEveryCollectionForTheValue() {
		AppEnvironment.getLicenseManager().setTrial(true);
		List<TelemetryEvent> events = new CopyOnWriteArrayList<>();
		TelemetryLogger.INSTANCE.addListener((event, details) -> events.add(event));
		TreeController tree = window.getSidePanel().getTreeController();
		tree.reload();
		// Selects the database itself; null means no collection.
		tree.select(connection, "shop", null);
		for (MenuItem item : tree.getViewer().getTree().getMenu().getItems()) {
			if (item.getText().equals("Search Values...")) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
		SearchView view = (SearchView) window.getMainFolder().getSelectedDTab().getControl();
		// Opening the tab must log exactly one event, OPENED_SEARCH_TAB.
		assertEquals(List.of(TelemetryEvent.OPENED_SEARCH_TAB), events);
		view.searchText.setText("alice");
		view.search();
		long end = System.currentTimeMillis() + 10000;
		// Pumps events for at most ten seconds until both results are listed.
		while (view.resultsViewer.getTable().getItemCount() < 2 && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		assertEquals(2, view.resultsViewer.getTable().getItemCount());
		SearchResult first = (SearchResult) view.resultsViewer.getTable().getItem(0).getData();
		assertEquals("shop", first.getDatabase());
		// The result order isn't fixed, so either collection is accepted for the first row.
		assertTrue(first.getCollection().equals("people") || first.getCollection().equals("orders"));

		// Selects the "people" row: index 0 if the first result is from "people", else index 1,
		// the only other row.
		view.resultsViewer.getTable().setSelection(first.getCollection().equals("people") ? 0 : 1);
		// The button is looked for among the children of the view's last child; if that child
		// isn't a Composite the loop gets an empty array and presses nothing.
		for (Control child : view.getChildren()[view.getChildren().length - 1] instanceof Composite
				? ((Composite) view.getChildren()[view.getChildren().length - 1]).getChildren() : new Control[0]) {
			if (child instanceof Button && "Open in collection tab".equals(((Button) child).getText())) {
				child.notifyListeners(SWT.Selection, new Event());
			}
		}
		CollectionResultsView tab = (CollectionResultsView) window.getMainFolder().getSelectedDTab().getControl();
		end = System.currentTimeMillis() + 10000;
		// Waits until the collection tab has finished loading and holds exactly one document.
		while ((tab.isBusy() || tab.getDocuments().size() != 1) && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		assertEquals("Alice", tab.getDocuments().get(0).getChild("name").getValue());
	}

	@Test
	void searchingKeysMatchesTheNameOfAnArrayFieldButNotTheIndicesOfItsElements() {
		// "top10" contains the digit 0, and so would index "0" of its elements; no other key or
		// value in the seeded data contains a 0.
		connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 4).append("top10", List.of("Ann", "Bob")));
		AppEnvironment.getLicenseManager().setTrial(true);
		SearchTabs.open(window.getMainFolder(), connection, "local", "shop");
		SearchView view = (SearchView) window.getMainFolder().getSelectedDTab().getControl();
		view.searchText.setText("0");
		view.search();
		waitFor(() -> view.resultsViewer.getTable().getItemCount() > 0);

		// Exactly one row, the field name, proves that the element indices were not matched.
		assertEquals(1, view.resultsViewer.getTable().getItemCount());
		assertEquals("top10", ((SearchResult) view.resultsViewer.getTable().getItem(0).getData()).getKey());
	}
}
