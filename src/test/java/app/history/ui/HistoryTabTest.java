/*
 * Exercises the history tab, which lists the change records kept in the collection named by
 * SecureCollections.storeName and restores documents from them. setUp turns history on before the
 * window opens and seeds shop.items with {_id: 1, qty: 0}. It also adds two records that share one
 * timestamp: an Update whose before image has qty 5, and a Delete of id 2 with qty 3. Tests open
 * the tab from the tree menu or HistoryTab.open and answer dialogs with runnables queued before
 * the click that opens them. They pump events until the status bar or a waited-for condition shows
 * the work is done, then check the collection.
 */
package app.history.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

import app.secure.store.SecureCollections;
import eldanex.gui.GuiFixture;
import eldanex.gui.TreeController;
import t3.compare.ui.diff.DiffView;
import t3.eldanex.gui.collection.CollectionTabs;
import t3.restore.history.DpiUtil;
import t3.history.config.HistoryUtils;
import t3.utils.settings.AppSettings;
import utils.docsview.CollectionResultsView;

class HistoryTabTest extends GuiFixture {

	private MongoCollection<Document> items;

	@BeforeEach
	void setUp() {
		AppSettings.getInstance().getStore().setBoolean(HistoryUtils.ENABLED_KEY, true);
		openWindow(true);
		items = connection.getDatabase("shop").getCollection("items");
		items.insertOne(new Document("_id", 1).append("qty", 0));
		Date time = new Date();
		connection.getDatabase("shop").getCollection(SecureCollections.storeName("items")).insertMany(List.of(
				new Document("documentId", 1).append("time", time).append("type", "Update")
						.append("before", new Document("_id", 1).append("qty", 5)),
				new Document("documentId", 2).append("time", time).append("type", "Delete")
						.append("before", new Document("_id", 2).append("qty", 3))));
	}

	@Test
	void treeMenuListsTheHistoryAndRestoresTheChosenChange() {
		TreeController tree = window.getSidePanel().getTreeController();
		tree.reload();
		tree.select(connection, "shop", "items");
		for (MenuItem item : tree.getViewer().getTree().getMenu().getItems()) {
			if (item.getText().equals("Collection History")) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
		HistoryTab tab = (HistoryTab) window.getMainFolder().getSelectedDTab().getTabControl();
		assertEquals(2, tab.table.getItemCount());

		// Both records share one time, so the Update row's position is not fixed; column 1 holds
		// the type and column 2 the document id.
		int update = "Update".equals(tab.table.getItem(0).getText(1)) ? 0 : 1;
		assertEquals("1", tab.table.getItem(update).getText(2));
		tab.table.setSelection(update);
		// SWT's setSelection raises no Selection event, so the tab's listener is notified by hand.
		tab.table.notifyListeners(SWT.Selection, new Event());
		display.asyncExec(() -> {
			Shell dialog = display.getActiveShell();
			button(dialog, "OK").notifyListeners(SWT.Selection, new Event());
		});
		tab.restoreButton.notifyListeners(SWT.Selection, new Event());
		long end = System.currentTimeMillis() + 10000;
		while (!"Restore finished".equals(tab.statusBar.getText()) && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		// Only the Update row was chosen: id 1 gets its before value 5 back and the deleted id 2
		// stays absent, leaving one document.
		assertEquals(5, items.find(new Document("_id", 1)).first().get("qty"));
		assertEquals(1, items.countDocuments());
	}

	@Test
	void restoreAllWithSkipLeavesDocumentsWhoseIdIsTaken() {
		HistoryTab tab = HistoryTab.open(connection, "shop", "items");
		display.asyncExec(() -> {
			Shell dialog = display.getActiveShell();
			// Ticking a button with setSelection sends no event, so the listener is notified to
			// make the dialog take the choice.
			Button skip = button(dialog, "Skip documents whose id is taken");
			skip.setSelection(true);
			skip.notifyListeners(SWT.Selection, new Event());
			button(dialog, "OK").notifyListeners(SWT.Selection, new Event());
		});
		tab.restoreAllButton.notifyListeners(SWT.Selection, new Event());
		long end = System.currentTimeMillis() + 10000;
		while (!"Restore finished".equals(tab.statusBar.getText()) && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		// Id 1 exists, so its Update record is skipped and qty stays 0; id 2 is free and comes
		// back from its before image with qty 3.
		assertEquals(0, items.find(new Document("_id", 1)).first().get("qty"));
		assertEquals(3, items.find(new Document("_id", 2)).first().get("qty"));
	}

	@Test
	void oneByOneReloadsTheChosenRecordsAndRestoresTheTickedDocuments() {
		HistoryTab tab = HistoryTab.open(connection, "shop", "items");
		// Arrays carry what the runnable sees out to the assertions, since a lambda can only
		// capture effectively final locals.
		int[] listed = new int[2];
		boolean[] okEnabled = new boolean[2];
		display.asyncExec(() -> {
			Shell dialog = display.getActiveShell();
			Button oneByOne = button(dialog, "Choose the documents one by one (they are overwritten)");
			oneByOne.setSelection(true);
			oneByOne.notifyListeners(SWT.Selection, new Event());
			Table documents = (Table) find(dialog, Table.class::isInstance);
			listed[0] = documents.getItemCount();
			// A third record written while the dialog is open shows up only after Reload, so the
			// list grows from 2 to 3 rows.
			connection.getDatabase("shop").getCollection(SecureCollections.storeName("items")).insertOne(
					new Document("documentId", 3).append("time", new Date()).append("type", "Delete")
							.append("before", new Document("_id", 3).append("qty", 7)));
			button(dialog, "Reload").notifyListeners(SWT.Selection, new Event());
			listed[1] = documents.getItemCount();
			// OK stays disabled while nothing is ticked and is enabled once Tick all / none ticks
			// the rows.
			okEnabled[0] = button(dialog, "OK").isEnabled();
			button(dialog, "Tick all / none").notifyListeners(SWT.Selection, new Event());
			okEnabled[1] = button(dialog, "OK").isEnabled();
			button(dialog, "OK").notifyListeners(SWT.Selection, new Event());
		});
		tab.restoreAllButton.notifyListeners(SWT.Selection, new Event());
		waitFor(() -> "Restore finished".equals(tab.statusBar.getText()));

		assertEquals(2, listed[0]);
		assertEquals(3, listed[1]);
		assertEquals(false, okEnabled[0]);
		assertEquals(true, okEnabled[1]);
		// With every row ticked, id 1 is overwritten with its before value 5.
		assertEquals(5, items.find(new Document("_id", 1)).first().get("qty"));
	}

	@Test
	void aDeletedDocumentWhoseIdIsTakenAgainIsARestoreConflictThatCanBeReverted() {
		CollectionResultsView view = CollectionTabs.open(connection, "shop", "items");
		waitFor(() -> view.getCurrentTask() == null && !view.isBusy());
		Tree tree = (Tree) find(view, Tree.class::isInstance);
		tree.setSelection(tree.getItem(0));
		// A timer 200 ms later presses the default button of the confirmation that deleteDocument
		// opens.
		display.timerExec(200, () -> display.getActiveShell().getDefaultButton().notifyListeners(SWT.Selection, new Event()));
		view.deleteDocument();
		waitFor(() -> items.countDocuments() == 0);
		// Inserting id 1 again makes the deleted document's id taken, so restoring that deletion
		// is a conflict.
		items.insertOne(new Document("_id", 1).append("qty", 9));

		HistoryTab tab = HistoryTab.open(connection, "shop", "items");
		// The deletion made above is later than the setUp records, so the newest timestamp selects
		// its row.
		int newest = 0;
		for (int i = 0; i < tab.table.getItemCount(); i++) {
			if (item(tab, i).event.getTimestamp().isAfter(item(tab, newest).event.getTimestamp())) {
				newest = i;
			}
		}
		HistoryItem changed = item(tab, newest);
		tab.table.setSelection(newest);
		tab.table.notifyListeners(SWT.Selection, new Event());
		// The conflict status is filled in after the selection rather than during it, hence the
		// wait.
		waitFor(() -> changed.conflictStatus != null);

		assertEquals(DpiUtil.CONFLICTS_EXIST, changed.conflictStatus);
		DiffView diff = (DiffView) ((StackLayout) tab.conflictsTab.getLayout()).topControl;
		Table documents = (Table) find(diff, Table.class::isInstance);
		assertEquals("Conflict", documents.getItem(0).getText(1));
		display.timerExec(200, () -> display.getActiveShell().getDefaultButton().notifyListeners(SWT.Selection, new Event()));
		// Revert replaces the document now holding id 1 (qty 9) with the deleted one (qty 0); the
		// tab then shows a fresh diff view, which the final wait checks.
		button(diff, "Revert document").notifyListeners(SWT.Selection, new Event());
		assertEquals(0, items.find(new Document("_id", 1)).first().get("qty"));
		waitFor(() -> ((StackLayout) tab.conflictsTab.getLayout()).topControl instanceof DiffView
				&& ((StackLayout) tab.conflictsTab.getLayout()).topControl != diff);
	}

	private static HistoryItem item(HistoryTab tab, int index) {
		// Each row's data holds its HistoryItem.
		return (HistoryItem) tab.table.getItem(index).getData();
	}
}
