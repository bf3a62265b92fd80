/*
 * Drives Collection > Compare... through the running window and checks the results tab it opens.
 * setUp seeds shop.a and shop.b. compare selects the source in the side tree, queues a runnable
 * that fills in and confirms the dialog, and fires the menu item. It then pumps events for up to
 * 10 seconds until overview finds the results summary table. value reads one row of that table by
 * its property name, so tests assert on the summary counts as text.
 */
package app.compare.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.AppEnvironment;
import eldanex.gui.GuiFixture;
import eldanex.gui.TreeController;
import t3.utils.session.TabContext;

class CompareDialogTest extends GuiFixture {

	@BeforeEach
	void setUp() {
		openWindow(true);
		// Keyed by _id, a holds n = 1, 2, 3 for ids 1-3 and b holds n = 1, 20, 4 for ids 1, 2 and
		// 4, which gives exactly one document of each kind in the first test.
		connection.getDatabase("shop").getCollection("a").insertMany(List.of(new Document("_id", 1).append("n", 1),
				new Document("_id", 2).append("n", 2), new Document("_id", 3).append("n", 3)));
		connection.getDatabase("shop").getCollection("b").insertMany(List.of(new Document("_id", 1).append("n", 1),
				new Document("_id", 2).append("n", 20), new Document("_id", 4).append("n", 4)));
	}

	@Test
	void collectionMenuComparesTheSelectedCollectionWithTheChosenOne() {
		// Traced: id 1 has n = 1 on both sides (identical), id 2 has 2 against 20 (differing), id
		// 3 exists only in a (no target match) and id 4 only in b (no source match).
		Table overview = overview(compare("a", "b", "_id", "ALL_FIELDS", ""));
		assertEquals("1", value(overview, "# Identical documents"));
		assertEquals("1", value(overview, "# Differing documents"));
		assertEquals("1", value(overview, "# Documents with no target match"));
		assertEquals("1", value(overview, "# Documents with no source match"));
	}

	@Test
	void matchFieldsThatAreNotUniqueListTheMultipleMatches() {
		// Key "x" occurs twice on each side, so matching on k cannot pair those documents one to
		// one; the "y" documents pair up and, with n ignored, count as the one identical document.
		connection.getDatabase("shop").getCollection("c").insertMany(List.of(new Document("_id", 1).append("k", "x"),
				new Document("_id", 2).append("k", "x"), new Document("_id", 3).append("k", "y").append("n", 1)));
		connection.getDatabase("shop").getCollection("d").insertMany(List.of(new Document("_id", 7).append("k", "x"),
				new Document("_id", 8).append("k", "x"), new Document("_id", 9).append("k", "y").append("n", 2)));
		CompareResultsTab tab = compare("c", "d", "k", "IGNORE_FIELDS", "n");
		assertEquals("1", value(overview(tab), "# Identical documents"));
		Table matches = controls(tab, Table.class).stream().filter(t -> t.getColumn(0).getText().equals("Match fields")).findFirst().get();
		TableItem row = matches.getItem(0);
		// One row for the field "k", with 2 in columns 2 and 3, which fits the two "x" documents
		// on each side.
		assertEquals(List.of(1, "\"k\"", "2", "2"), List.of(matches.getItemCount(), row.getText(0), row.getText(2), row.getText(3)));
	}

	@Test
	void restoredComparisonShowsItsResultsWhenRunAgain() {
		CompareResultsTab restored = new CompareResultsTab(compare("a", "b", "_id", "ALL_FIELDS", "").toState(),
				new TabContext("parent", window.getMainFolder()));
		window.getMainFolder().getSelectedDTab().setControl(restored);
		pump();
		restored.runAgainButton.notifyListeners(SWT.Selection, new Event());
		waitFor(() -> overview(restored) != null);
		// Lays out the whole shell tree so the results page shown by the rerun is placed before
		// its visibility is checked.
		restored.getShell().layout(true, true);
		assertTrue(overview(restored).isVisible());
	}

	/**
	 * Compares the source collection through Collection > Compare... with the target, matched on the match fields and
	 * with the compare choice and fields given, and waits for the results.
	 */
	private CompareResultsTab compare(String source, String target, String match, String mode, String fields) {
		AppEnvironment.getLicenseManager().setTrial(true);
		TreeController tree = window.getSidePanel().getTreeController();
		// The collections were created after the window opened, so the tree is reloaded before it
		// can select one.
		tree.reload();
		tree.select(connection, "shop", source);
		// Queued before the menu fires, so it runs from the event loop while the dialog is open
		// and finds the dialog as the active shell.
		display.asyncExec(() -> {
			Shell dialog = display.getActiveShell();
			((Text) after(dialog, "Target collection:")).setText(target);
			((Text) after(dialog, "Match fields:")).setText(match);
			((Combo) after(dialog, "Compare:")).setText(mode);
			((Text) after(dialog, "Compare fields:")).setText(fields);
			button(dialog, "OK").notifyListeners(SWT.Selection, new Event());
		});
		item(window.getMenuBar(), "Collection", "Compare...").notifyListeners(SWT.Selection, new Event());

		CompareResultsTab tab = (CompareResultsTab) window.getMainFolder().getSelectedDTab().getTabControl();
		long end = System.currentTimeMillis() + 10000;
		while (overview(tab) == null && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		while (display.readAndDispatch()) {
			// the results page lays itself out in a later event
		}
		return tab;
	}

	/**
	 * Returns null until a table whose first cell reads "Comparison started" exists, which is what
	 * compare and the rerun test poll for.
	 */
	private static Table overview(Composite tab) {
		for (Table t : controls(tab, Table.class)) {
			if (t.getItemCount() > 0 && "Comparison started".equals(t.getItem(0).getText(0))) {
				return t;
			}
		}
		return null;
	}

	private static String value(Table table, String property) {
		for (TableItem item : table.getItems()) {
			if (property.equals(item.getText(0))) {
				return item.getText(1);
			}
		}
		return null;
	}
}
