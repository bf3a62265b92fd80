/*
 * Drives the Migration to SQL dialog through SWT events and checks the script files it writes.
 * Each test queues a timerExec callback that fills in the dialog once it is open, then fires the
 * menu item that opens it, and then waits. closeReport polls for the report shell, closes it and
 * sets the reported flag, and that flag ends the wait. The shell data is expected to hold the
 * MigrationToSqlDialog itself, which is how the callback reaches its public tables, combo and
 * directory field.
 */
package t3.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eldanex.gui.GuiFixture;

class MigrationToSqlDialogTest extends GuiFixture {

	@TempDir
	Path dir;

	/**
	 * Set by closeReport when the report window is found; the waits in both tests end on it.
	 */
	private boolean reported;

	@BeforeEach
	void setUp() {
		openWindow(true);
		connection.getDatabase("shop").getCollection("people").insertOne(new Document("_id", 1).append("name", "Ann"));
		connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 7).append("qty", 3));
	}

	@Test
	void collectionMenuMigratesTwoCollectionsWithChosenTypeToScripts() throws Exception {
		// The tree is reloaded so the newly inserted collections exist before people is selected,
		// making it the collection the dialog starts from.
		window.getSidePanel().getTreeController().reload();
		window.getSidePanel().getTreeController().select(connection, "shop", "people");
		// The callback is queued before the menu fires so that it runs once the dialog is on
		// screen, and finds the dialog as the active shell.
		display.timerExec(500, () -> {
			MigrationToSqlDialog dialog = (MigrationToSqlDialog) display.getActiveShell().getData();
			TableItem orders = item(dialog.collectionTable.getItems(), "orders");
			orders.setChecked(true);
			dialog.collectionTable.setSelection(orders);
			// setSelection alone sends no SWT event, so a Selection event carrying the item is
			// sent to make the dialog load the fields of orders.
			select(dialog.collectionTable, orders);
			TableItem qty = item(dialog.fieldTable.getItems(), "qty");
			dialog.fieldTable.setSelection(qty);
			select(dialog.fieldTable, qty);
			// VARCHAR is chosen for qty, and the assertion below expects that field to be written
			// as LONGTEXT in the orders table.
			dialog.typeCombo.select(dialog.typeCombo.indexOf("VARCHAR"));
			dialog.typeCombo.notifyListeners(SWT.Selection, new Event());
			dialog.directoryText.setText(dir.toString());
			button(dialog.getShell(), "Run").notifyListeners(SWT.Selection, new Event());
			closeReport();
		});
		// Walks every top-level menu and fires each item whose text starts with "Migration to
		// SQL...", so the test does not depend on which menu holds it.
		for (MenuItem menu : window.getMenuBar().getItems()) {
			for (MenuItem item : menu.getMenu().getItems()) {
				if (item.getText().startsWith("Migration to SQL...")) {
					item.notifyListeners(SWT.Selection, new Event());
				}
			}
		}
		// Events are dispatched for at most 20 seconds while waiting for the report; if it never
		// appears, the file assertions below fail instead of the test hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!reported && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		StringBuilder script = new StringBuilder();
		// Script file names are not fixed here, so every .sql file in the directory is
		// concatenated before searching.
		for (File file : dir.toFile().listFiles((parent, name) -> name.endsWith(".sql"))) {
			script.append(Files.readString(file.toPath()));
		}
		assertTrue(script.toString().contains("CREATE TABLE `people`"), script.toString());
		// (?s) lets .* cross line breaks, and [^;]* keeps the qty column match inside the single
		// orders CREATE TABLE statement.
		assertTrue(script.toString().matches("(?s).*CREATE TABLE `orders` \\([^;]*`qty` LONGTEXT.*"), script.toString());
	}

	@Test
	void switchingToScriptFilesAfterAStoppedServerRunWritesTheScripts() throws Exception {
		window.getSidePanel().getTreeController().reload();
		window.getSidePanel().getTreeController().select(connection, "shop", "people");
		display.timerExec(500, () -> {
			MigrationToSqlDialog dialog = (MigrationToSqlDialog) display.getActiveShell().getData();
			// The first run migrates no collection and targets an SQL server. closeReport is
			// started before Run so its polling can close whatever report that run shows.
			item(dialog.collectionTable.getItems(), "people").setChecked(false);
			button(dialog.getShell(), "SQL script files").setSelection(false);
			button(dialog.getShell(), "SQL server").setSelection(true);
			closeReport();
			button(dialog.getShell(), "Run").notifyListeners(SWT.Selection, new Event());
			// The flag is cleared after the first run so that waitFor only ends on the report of
			// the second, script-file run.
			reported = false;
			item(dialog.collectionTable.getItems(), "people").setChecked(true);
			button(dialog.getShell(), "SQL server").setSelection(false);
			button(dialog.getShell(), "SQL script files").setSelection(true);
			dialog.directoryText.setText(dir.toString());
			button(dialog.getShell(), "Run").notifyListeners(SWT.Selection, new Event());
			closeReport();
		});
		item(window.getMenuBar(), "Collection", "Migration to SQL...").notifyListeners(SWT.Selection, new Event());
		waitFor(() -> reported);

		// The script for the people collection of the shop connection is expected at
		// people_people.sql.
		assertTrue(Files.readString(dir.resolve("people_people.sql")).contains("CREATE TABLE `people`"));
	}

	/**
	 * Closes the report of the finished migration once it is shown.
	 */
	private void closeReport() {
		// Looks for the report by its window title. If it is not open yet, the method re-arms
		// itself every 200 ms with no retry limit.
		for (Shell shell : display.getShells()) {
			if ("Migration to SQL".equals(shell.getText())) {
				reported = true;
				shell.close();
				return;
			}
		}
		display.timerExec(200, this::closeReport);
	}

	/**
	 * Sends a Selection event with the item set, as a user click would, because changing the
	 * selection programmatically notifies no listeners.
	 */
	private static void select(org.eclipse.swt.widgets.Table table, TableItem item) {
		Event event = new Event();
		event.item = item;
		table.notifyListeners(SWT.Selection, event);
	}

	private static TableItem item(TableItem[] items, String text) {
		for (TableItem item : items) {
			if (item.getText().equals(text)) {
				return item;
			}
		}
		// Returns null when no row has the text, so a wrong name shows up as a
		// NullPointerException at the caller.
		return null;
	}
}
