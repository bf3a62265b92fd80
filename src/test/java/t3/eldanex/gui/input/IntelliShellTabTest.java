/*
 * Tests the IntelliShell tab end to end, opened from the File menu on the shop database. It runs
 * scripts and single statements and checks the text output, status line and result tabs, plus
 * completion, help, formatting, diagnostics, saving, opening files and closing. startServer sets
 * the server version property to 6.0, seeds one person in shop.people, and each test opens a fresh
 * tab through openFromFileMenu. Runs finish later than the call that starts them, so waitFor pumps
 * the SWT event loop and fails with the tab's output or status text when a condition is not met.
 */
package t3.eldanex.gui.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import eldanex.gui.GuiFixture;
import eldanex.gui.MainWindow;
import app.utils.AppEnvironment;
import stubs.MongoStandIn;
import t3.eldanex.gui.search.QueryToolbar;
import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryStore;
import t3.utils.docsview.aggregate.AggregateResultsView;
import t3.utils.script.ScriptFileActions;
import t3.utils.tabfolder.support.DockTabItem;
import t3.utils.widgets.AppTabFolder;
import t3.utils.widgets.DisplayDpi;
import utils.docsview.CollectionResultsView;

class IntelliShellTabTest extends GuiFixture {

	@BeforeEach
	@Override
	protected void startServer() {
		// Set before super.startServer starts the server and cleared in tearDown, so the setting
		// does not carry over to later tests.
		System.setProperty(MongoStandIn.VERSION_PROPERTY, "6.0");
		super.startServer();
		openWindow(false);
		connection.getDatabase("shop").getCollection("people").insertOne(new Document("_id", 1).append("name", "Ann"));
		// Refreshes after the insert so the window picks up the newly created shop database before
		// tests select it.
		window.refreshAll();
	}

	@AfterEach
	void tearDown() {
		System.clearProperty(MongoStandIn.VERSION_PROPERTY);
	}

	private static void waitFor(BooleanSupplier condition, Supplier<String> state) {
		Display display = Display.getDefault();
		// Polls for up to 30 seconds, dispatching events and sleeping when none are queued. The
		// final assertTrue turns a timeout into a failure whose message is the supplied state
		// text.
		long end = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		assertTrue(condition.getAsBoolean(), state);
	}

	private IntelliShellTab openFromFileMenu() {
		// The tree selection decides which connection and database the tab opens on; with a null
		// collection the database itself is selected.
		window.getSidePanel().getTreeController().select(connection, "shop", null);
		Menu file = window.getMenuBar().getItem(0).getMenu();
		// Fires every File menu item whose text starts with Open &IntelliShell, where the
		// ampersand marks the mnemonic. The loop does not stop after a match.
		for (MenuItem item : file.getItems()) {
			if (item.getText().startsWith("Open &IntelliShell")) {
				item.notifyListeners(SWT.Selection, null);
			}
		}
		DockTabItem tab = window.findTab(t -> t.getTabControl() instanceof IntelliShellTab);
		assertNotNull(tab);
		IntelliShellTab shell = (IntelliShellTab) tab.getTabControl();
		// The tab counts as ready once it is idle and its status line names the shop database.
		waitFor(() -> !shell.isBusy() && shell.getStatusText().contains("Database: shop"), shell::getOutputText);
		return shell;
	}

	@Test
	void runsTheScriptInMongoshAndShowsItsTextOutputAndStatus() {
		IntelliShellTab shell = openFromFileMenu();
		// Three statements separated by a blank line. The output must hold the count 1 followed by
		// the switch message, each on its own line, and the status must move to database other.
		shell.getEditor().setText("db.people.countDocuments()\n\nuse other\n");
		shell.runScript();
		waitFor(() -> !shell.isBusy() && shell.getStatusText().contains("Database: other"), shell::getOutputText);
		assertTrue(shell.getOutputText().contains("1\nswitched to db other\n"), shell.getOutputText());
		assertTrue(shell.getStatusText().startsWith("Host: 127.0.0.1:"));
	}

	@Test
	void closingTheTabEndsItsMongosh() {
		IntelliShellTab shell = openFromFileMenu();
		// Closing goes through the View menu's Close Tab item. The tab must be disposed at once,
		// and its session must then stop running.
		item(window.getMenuBar(), "View", "Close Tab").notifyListeners(SWT.Selection, null);
		assertTrue(shell.isDisposed());
		waitFor(() -> !shell.getSession().isRunning());
	}

	@Test
	void keepsAResultTabPinnedByItsIconWhenTheNextRunsReplaceTheUnpinnedOne() {
		IntelliShellTab shell = openFromFileMenu();
		shell.getEditor().setText("db.people.countDocuments()");
		shell.runScript();
		waitFor(() -> !shell.isBusy() && shell.getOutputText().contains("1"), shell::getOutputText);
		AppTabFolder results = shell.getResultTabs();
		// Lays out the whole window so the result tab has real bounds before the click position is
		// computed from them.
		MainWindow.getShell().layout(true, true);
		Rectangle tab = results.getItem(0).getBounds();
		Event click = new Event();
		click.button = 1;
		// Clicks 15 pixels plus a DPI-scaled 13 left of the tab's right edge, at half its height.
		// For example, if scale(13) returns 13, a tab at x 0 and width 120 is clicked at x 92.
		click.x = tab.x + tab.width - 15 - DisplayDpi.scale(13);
		click.y = tab.height / 2;
		results.notifyListeners(SWT.MouseDown, click);
		shell.getEditor().setText("use other");
		// Two more runs after pinning: the first adds an unpinned result tab and the second
		// replaces it. Exactly two tabs remain, and the pinned first one still shows the count 1.
		for (int run = 0; run < 2; run++) {
			shell.runScript();
			waitFor(() -> !shell.isBusy() && shell.getOutputText().contains("db other"), shell::getOutputText);
		}
		assertEquals(2, results.getItemCount());
		// The result tab's control is a Composite whose first child is the StyledText holding that
		// run's output.
		assertEquals("1", ((StyledText) ((Composite) results.getItem(0).getControl()).getChildren()[0]).getText().strip());
	}

	@Test
	void runsTheStatementAtTheCursorAndShowsAFindInACollectionTab() {
		IntelliShellTab shell = openFromFileMenu();
		shell.getEditor().setText("db.people.insertOne({_id: 2})\n\ndb.people.find({name: 'Ann'})\n");
		// Three characters before the end lies inside the find statement, so only the find runs.
		// The insertOne never executes, which the unchanged count of 1 confirms.
		shell.getEditor().setCaretOffset(shell.getEditor().getText().length() - 3);
		shell.runStatement();
		waitFor(() -> window.findTab(t -> "people".equals(t.getText())) != null, shell::getOutputText);
		assertEquals(1L, connection.getDatabase("shop").getCollection("people").countDocuments());
	}

	@Test
	void runsTheNextScriptAfterAnUnclosedStatement() {
		IntelliShellTab shell = openFromFileMenu();
		// Leaves both the brace and the parenthesis open. The later run printing 4 shows that the
		// session is not still waiting for the rest of that statement.
		shell.getEditor().setText("db.people.find({name: 'Ann'");
		shell.runScript();
		waitFor(() -> !shell.isBusy(), shell::getOutputText);
		shell.getEditor().setText("2+2");
		shell.runScript();
		waitFor(() -> !shell.isBusy() && shell.getOutputText().contains("4\n"), shell::getOutputText);
	}

	@Test
	void showsTheSortSkipLimitAndProjectionChainedOnAFindInTheCollectionTab() {
		IntelliShellTab shell = openFromFileMenu();
		// The chained sort, skip, limit and projection are expected to end up in the collection
		// tab's query toolbar. The assertion lists them in the toolbar's order, which differs from
		// the chain's order.
		shell.getEditor().setText("db.people.find({name: 'Ann'}).sort({age: -1}).skip(1).limit(2).projection({name: 1})");
		shell.runScript();
		waitFor(() -> !shell.isBusy() && window.findTab(t -> "people".equals(t.getText())) != null, shell::getOutputText);
		QueryToolbar bar = ((CollectionResultsView) window.findTab(t -> "people".equals(t.getText())).getTabControl()).getQueryToolbar();
		assertEquals(List.of("{\"name\": \"Ann\"}", "{\"name\": 1}", "{\"age\": -1}", 1, 2),
				List.of(bar.getFilter(), bar.getProjection(), bar.getSort(), bar.getSkip(), bar.getLimit()));
		// No Error text may appear in the output for the chained find.
		assertFalse(shell.getOutputText().contains("Error"), shell.getOutputText());
	}

	@Test
	void runsOtherCursorMethodsChainedOnAFindOrAnAggregateOnTheRealCursor() {
		IntelliShellTab shell = openFromFileMenu();
		// With toArray at the end of the chain, both the find and the aggregate print their arrays
		// in the output, and no collection tab or aggregate results tab may open.
		shell.getEditor().setText("db.people.find({_id: {$gt: 0}}, {_id: 0}).sort({name: 1}).toArray()");
		shell.runScript();
		waitFor(() -> !shell.isBusy() && shell.getOutputText().contains("[ { name: 'Ann' } ]"), shell::getOutputText);
		shell.getEditor().setText("db.people.aggregate([{$project: {_id: 1}}]).toArray()");
		shell.runScript();
		waitFor(() -> !shell.isBusy() && shell.getOutputText().contains("[ { _id: 1 } ]"), shell::getOutputText);
		assertNull(window.findTab(t -> "people".equals(t.getText()) || t.getTabControl() instanceof AggregateResultsView));
	}

	@Test
	void showsTheHelpOfTheSelectedMethodBesideTheProposals() {
		// Opens the window on screen so the proposal popup and its help shell can be shown.
		window.open();
		IntelliShellTab shell = openFromFileMenu();
		StyledText editor = shell.getEditor();
		editor.setText("db.people.countDocu");
		editor.setCaretOffset(editor.getCharCount());
		editor.setFocus();
		Event key = new Event();
		// MOD1 plus space is sent straight to the editor as a key event. The wait then scans the
		// StyledText widgets of every shell for the countDocuments help text.
		key.stateMask = SWT.MOD1;
		key.character = ' ';
		editor.notifyListeners(SWT.KeyDown, key);
		waitFor(() -> Arrays.stream(display.getShells()).flatMap(s -> controls(s, StyledText.class).stream())
				.anyMatch(t -> t.getText().startsWith("countDocuments(query?, options?)\n\nReturns the count of documents")),
				() -> "no help shown");
	}

	@Test
	void namesTheScriptFileInTheUnsavedChangesPrompt() throws Exception {
		IntelliShellTab shell = openFromFileMenu();
		// Opens a real file so the tab has a file name, and the edit that follows leaves it
		// modified.
		ScriptFileActions.openPath(shell, Files.writeString(configDir.resolve("people.js"), "db.people.find()").toString());
		shell.getEditor().setText("db.people.countDocuments()");
		List<String> prompts = new ArrayList<>();
		// A timer scheduled before canClose reads the labels of any MessageDialog shell and closes
		// it. Closing the prompt without a choice must make canClose return false.
		display.timerExec(100, () -> {
			for (Shell dialog : display.getShells()) {
				if (dialog.getData() instanceof MessageDialog) {
					controls(dialog, Label.class).forEach(label -> prompts.add(label.getText()));
					dialog.close();
				}
			}
		});
		assertFalse(shell.canClose());
		assertTrue(prompts.stream().anyMatch(p -> p.startsWith("File 'people.js' contains unsaved changes.")), prompts.toString());
	}

	@Test
	void showsAnAggregateInAResultsTab() {
		IntelliShellTab shell = openFromFileMenu();
		// Excluding _id means each result has no _id child, which the concatenation renders as
		// null.
		shell.getEditor().setText("db.people.aggregate([{$project: {_id: 0, name: 1}}])");
		shell.runScript();
		waitFor(() -> window.findTab(t -> t.getTabControl() instanceof AggregateResultsView) != null, shell::getOutputText);
		AggregateResultsView results = (AggregateResultsView) window.findTab(t -> t.getTabControl() instanceof AggregateResultsView).getTabControl();
		// The results tab appears before its query finishes, so a second wait covers the results
		// themselves.
		waitFor(() -> results.getResults() != null && !results.isBusy(), () -> "no results");
		assertEquals(List.of("Ann null"), results.getDocumentList().getDocuments().stream()
				.map(d -> d.getChild("name").getValue() + " " + d.getChild("_id")).toList());
	}

	@Test
	void formatsTheScriptByTheFormatShortcutThroughTheLanguageService() {
		IntelliShellTab shell = openFromFileMenu();
		StyledText editor = shell.getEditor();
		editor.setText("db.people.find({name:'Ann'},{_id:0})");
		editor.setCaretOffset(editor.getCharCount());
		Event key = new Event();
		// MOD1 with MOD3 and l is the format shortcut. The result must have spaces inside the
		// braces and after the colons and commas, and the caret must stay at the end.
		key.stateMask = SWT.MOD1 | SWT.MOD3;
		key.keyCode = 'l';
		editor.notifyListeners(SWT.KeyDown, key);
		assertEquals("db.people.find({ name: 'Ann' }, { _id: 0 })", editor.getText());
		assertEquals(editor.getCharCount(), editor.getCaretOffset());
	}

	@Test
	void underlinesSyntaxErrorsThroughTheLanguageService() {
		IntelliShellTab shell = openFromFileMenu();
		StyledText editor = shell.getEditor();
		editor.setText("db.people.find({name: 'Ann'");
		// Diagnostics arrive later. The unclosed text must gain a squiggly underline and a status
		// ending in the parser's message, and once the text is valid both the style ranges and the
		// message must clear.
		waitFor(() -> Arrays.stream(editor.getStyleRanges()).anyMatch(r -> r.underlineStyle == SWT.UNDERLINE_SQUIGGLE)
				&& shell.getStatusText().endsWith("'}' expected."), shell::getStatusText);
		editor.setText("db.people.find({name: 'Ann'})");
		waitFor(() -> editor.getStyleRanges().length == 0 && shell.getStatusText().endsWith("Database: shop"),
				shell::getStatusText);
	}

	@Test
	void completesCollectionNamesOfTheSessionsDatabase() {
		IntelliShellTab shell = openFromFileMenu();
		shell.getEditor().setText("db.peo");
		// Offset 6 is the end of db.peo; people must come from the collections of the session's
		// shop database.
		assertTrue(Arrays.stream(shell.computeCompletions(6)).anyMatch(p -> p.getDisplayString().startsWith("people")));
	}

	@Test
	void savesTheScriptToTheSavedScriptsAndLoadsIt() {
		// Puts the licence manager into trial mode before saveToStore, whose true result the test
		// requires.
		AppEnvironment.getLicenseManager().setTrial(true);
		IntelliShellTab shell = openFromFileMenu();
		shell.getEditor().setText("db.people.countDocuments()");
		assertTrue(shell.saveToStore("count"));
		shell.getEditor().setText("");
		// Looks the saved script up by name in QueryStore.SCRIPT and fails if the save did not add
		// it.
		BookmarkItem saved = QueryStore.SCRIPT.getItems().stream().filter(i -> "count".equals(i.getName())).findFirst().orElseThrow();
		shell.loadFromStore(saved);
		assertEquals("db.people.countDocuments()", shell.getEditor().getText());
	}

	@Test
	void savesTheScriptFromTheFileMenuAndOpensAFile() throws Exception {
		IntelliShellTab shell = openFromFileMenu();
		Path saved = configDir.resolve("saved.js");
		// Gives the tab a location and marks it persisted before the File menu's Save File item is
		// fired.
		shell.setLocation(saved.toString());
		shell.setPersisted(true);
		shell.getEditor().setText("db.people.find()");
		Menu file = window.getMenuBar().getItem(0).getMenu();
		for (MenuItem item : file.getItems()) {
			if (item.getText().startsWith("&Save File")) {
				item.notifyListeners(SWT.Selection, null);
			}
		}
		// Saving counts as done once the file exists and the tab is no longer modified; the title
		// is the failure message.
		waitFor(() -> Files.exists(saved) && !shell.isModified(), shell::getTitle);
		assertEquals("db.people.find()", Files.readString(saved));

		Path other = Files.writeString(configDir.resolve("other.js"), "db.other.find()");
		// Opening a second file in the same tab must replace both the editor text and the file
		// location.
		ScriptFileActions.openPath(shell, other.toString());
		assertEquals("db.other.find()", shell.getEditor().getText());
		assertEquals(other.toString(), shell.getFileLocation());
	}
}
