/*
 * Runs end-to-end GUI tests of the collection results view over shop.people, which is seeded with
 * 25 documents whose _id and n run from 0 to 24 and whose names run from p0 to p24. Each test
 * opens the view through the collection tabs and waits until it is idle. It then drives the view
 * through its methods, menus and dialogs, and checks both what the view shows and what the server
 * stores. Display timers that poll the main window's child shells handle modal dialogs:
 * acceptDialogs confirms dialogs that have a default button and records their titles, and onDialog
 * runs one action on the next matching dialog.
 */
package utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.types.Binary;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.DBRef;
import com.mongodb.client.MongoCollection;

import app.utils.AppEnvironment;
import app.utils.ClipboardUtils;
import app.utils.Formatter;
import app.utils.QueryPanel;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import eldanex.gui.GuiFixture;
import eldanex.gui.MainWindow;
import t3.eldanex.gui.collection.CollectionTabs;
import t3.history.model.OperationOptions;
import t3.history.config.HistoryUtils;
import t3.utils.docsview.binaryedit.ExampleInputPanel;
import t3.utils.docsview.dialogs.EditTableColumnDialog;
import t3.utils.docsview.dialogs.JsonInputDialog;
import t3.utils.editor.JsonEditorDialog;
import t3.utils.editor.JsonViewerDialog;
import t3.utils.gui.SearchBar;
import t3.utils.gui.colorscheme.ColorSchemeStore;
import t3.utils.gui.dialogs.settings.SettingsNavigator;
import t3.utils.gui.dialogs.settings.pages.SettingsPage;
import t3.utils.settings.AppSettings;

class CollectionResultsViewTest extends GuiFixture {

	/**
	 * The seeded collection; the tests also read it directly to see what the server stored.
	 */
	private MongoCollection<Document> people;

	@BeforeEach
	void setUp() {
		window = new MainWindow(display);
		// Opens the fixture's saved connection through the window's registry so the view and the
		// tests share it.
		connection = window.getConnectionRegistry().openConnection(saveConnection().getId(), false);
		people = connection.getDatabase("shop").getCollection("people");
		List<Document> documents = new ArrayList<>();
		for (int i = 0; i < 25; i++) {
			documents.add(new Document("_id", i).append("n", i).append("name", "p" + i));
		}
		people.insertMany(documents);
	}

	/**
	 * Background loads and writes otherwise race the assertions, so this waits until the view has
	 * no current task and is not busy.
	 */
	private static void settle(CollectionResultsView view) {
		waitFor(() -> view.getCurrentTask() == null && !view.isBusy());
	}

	@Test
	void findsPagesCountsAndShowsTreeTableAndJson() throws Exception {
		CollectionResultsView view = CollectionTabs.open(connection, "shop", "people");
		settle(view);
		assertEquals(25, view.getDocuments().size());

		// With a page size of 10, the filter n >= 5 matches 20 documents, sorted by n descending
		// from 24. Skipping 2 and limiting to 15 leaves n from 22 down to 8. The first page holds
		// 22 to 13, and the second page holds the remaining 5, from 12 down to 8.
		view.pageSize = 10;
		view.find("{n: {$gte: 5}}", "{n: 1}", "{n: -1}", "2", "15");
		settle(view);
		assertEquals(10, view.getDocuments().size());
		assertEquals(22, view.getDocuments().get(0).getChild("n").getValue());
		// The projection keeps only n besides _id, so name is missing.
		assertNull(view.getDocuments().get(0).getChild("name"));
		assertTrue(view.nextPageItem.getEnabled());

		view.showNextPage();
		settle(view);
		assertEquals(5, view.getDocuments().size());
		assertEquals(12, view.getDocuments().get(0).getChild("n").getValue());
		assertFalse(view.nextPageItem.getEnabled());
		// The document is changed on the server behind the view; refresh must stay on the second
		// page (offset 10) and show 12.5, which still sorts first there.
		people.updateOne(new Document("_id", 12), new Document("$set", new Document("n", 12.5)));
		view.refresh();
		settle(view);
		assertEquals(10, view.pageOffset);
		assertEquals(12.5, view.getDocuments().get(0).getChild("n").getValue());
		view.showPreviousPage();
		settle(view);
		assertEquals(0, view.pageOffset);
		assertEquals(22, view.getDocuments().get(0).getChild("n").getValue());

		select(view, view.getDocuments().get(0));
		assertTrue(menuTexts(view).contains("Edit Document (JSON)..."));

		// The table columns follow the projection, so only _id and n appear.
		view.showTableView(false);
		assertTrue(menuTexts(view).contains("Refresh View"));
		List<String> columns = new ArrayList<>();
		for (TableColumn column : view.viewContainer.getTableView().getTable().get().getViewer().getTable().getColumns()) {
			columns.add(column.getText());
		}
		assertEquals(List.of("_id", "n"), columns);
		view.showJsonView(false);
		assertTrue(view.viewContainer.getJsonView().getText().getText().contains("\"n\": 22"));

		List<Object> counts = new ArrayList<>();
		// The count must be reported once, as 15, because the limit applies to it.
		view.createCountTask(false, (task, count, error) -> counts.add(count));
		waitFor(() -> !counts.isEmpty());
		assertEquals(List.of(15L), counts);
	}

	@Test
	void completesTheFilterWithTheCollectionsFieldNames() {
		CollectionResultsView view = open();
		// The filter field is the Text whose parent is the query panel.
		Text filter = (Text) find(view, c -> c instanceof Text && c.getParent() instanceof QueryPanel);
		filter.setFocus();
		// With the caret after "{ na", Ctrl+Space asks for completions. The popup must offer name
		// first, and Enter must replace the partial word to give "{ name".
		filter.setText("{ na");
		filter.setSelection(4);
		Event key = new Event();
		key.character = ' ';
		key.keyCode = ' ';
		key.stateMask = SWT.CTRL;
		filter.notifyListeners(SWT.KeyDown, key);
		waitFor(() -> proposalTable() != null && proposalTable().getItemCount() > 0);
		assertEquals("name", proposalTable().getItem(0).getText());
		Event enter = new Event();
		enter.character = SWT.CR;
		enter.keyCode = SWT.CR;
		filter.notifyListeners(SWT.KeyDown, enter);
		assertEquals("{ name", filter.getText());
	}

	/**
	 * Returns the first table in a visible child shell of the main window, which is the proposal
	 * popup, or null while no such popup is open.
	 */
	private static Table proposalTable() {
		for (Shell shell : MainWindow.getShell().getShells()) {
			Control table = find(shell, c -> c instanceof Table);
			if (table != null && shell.isVisible()) {
				return (Table) table;
			}
		}
		return null;
	}

	@Test
	void editsValuesTypesNamesFieldsAndElementsInPlace() {
		AppEnvironment.getLicenseManager().setTrial(true);
		// Gives document 1 a three-element array so that the test can later remove an element by
		// position.
		people.updateOne(new Document("_id", 1), new Document("$set", new Document("tags", List.of(1, 2, 3))));
		CollectionResultsView view = open();
		List<String> dialogs = acceptDialogs();

		// Each edit is written in the background: waitFor polls the server until the stored
		// document shows the change, and settle waits for the view to reload before byId looks up
		// fields again.
		view.setValue(byId(view, 1).getChild("name"), FieldType.STRING, "Bob", null);
		waitFor(() -> "Bob".equals(stored(1).get("name")));
		settle(view);
		// Changing the type stores n as a Long with the value 7.
		view.setValue(byId(view, 1).getChild("n"), FieldType.NUMBER_LONG, 7L, null);
		waitFor(() -> Long.valueOf(7).equals(stored(1).get("n")));
		settle(view);
		view.renameField(byId(view, 1).getChild("name"), "title");
		waitFor(() -> "Bob".equals(stored(1).get("title")));
		settle(view);
		assertEquals("title", byId(view, 1).getChild("title").getName());
		// The new field goes into document 1 only, at position 0 of its top level.
		view.addValue(byId(view, 1), null, 0, "extra", FieldType.STRING, "x", UpdateScope.CURRENT_DOCUMENT);
		waitFor(() -> "x".equals(stored(1).get("extra")));
		settle(view);

		select(view, byId(view, 1).getChild("extra"));
		view.removeSelectedField();
		waitFor(() -> !stored(1).containsKey("extra"));
		settle(view);
		// Removing the element at index 2 of [1, 2, 3] must leave [1, 2] on the server.
		select(view, byId(view, 1).getChild("tags").getChildren().get(2));
		view.removeSelectedField();
		waitFor(() -> List.of(1, 2).equals(stored(1).get("tags")));
		// At least one of these changes showed a confirmation, which acceptDialogs pressed.
		assertFalse(dialogs.isEmpty());
	}

	@Test
	void insertsViewsEditsRefreshesAndDeletesDocuments() {
		CollectionResultsView view = open();
		Display display = Display.getDefault();
		// The insert dialog is modal, so this timer finds the visible shell whose data is a
		// JsonInputDialog, types the new document and presses the default button. It retries every
		// 100 ms until that shell exists.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (Shell dialog : MainWindow.getShell().getShells()) {
					if (dialog.isVisible() && dialog.getData() instanceof JsonInputDialog) {
						List<Text> texts = controls(dialog, Text.class);
						texts.get(0).setText("{_id: 100, name: 'new'}");
						dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		view.insertDocument();
		// Only the titles of dialogs that appear from here on are recorded; the last assertion
		// expects just the delete confirmation.
		List<String> dialogs = acceptDialogs();
		waitFor(() -> people.countDocuments() == 26);
		waitFor(() -> view.getDocuments().stream().anyMatch(d -> Integer.valueOf(100).equals(d.getIdField().getValue())));
		settle(view);

		select(view, byId(view, 2));
		// Viewing registers a JSON viewer keyed by the selected document.
		view.viewDocument();
		assertTrue(view.jsonViewers.containsKey(byId(view, 2)));

		view.editDocument();
		waitFor(() -> !view.jsonEditors.isEmpty());
		// acceptDialogs skips JSON editor shells, so this editor stays open until the test sets
		// its text and presses its default button.
		JsonEditorDialog editor = (JsonEditorDialog) view.jsonEditors.values().iterator().next();
		editor.setText("{_id: 2, name: 'replaced'}");
		editor.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
		waitFor(() -> "replaced".equals(stored(2).get("name")));
		settle(view);

		// Document 3 is changed on the server only; Refresh Document must reload that one document
		// in the view.
		people.updateOne(new Document("_id", 3), new Document("$set", new Document("name", "elsewhere")));
		select(view, byId(view, 3));
		clickMenu(view, "Refresh Document");
		waitFor(() -> "elsewhere".equals(byId(view, 3).getChild("name").getValue()));
		settle(view);

		select(view, byId(view, 4));
		// The delete asks for confirmation, which acceptDialogs presses; afterwards the document
		// must be gone from both the server and the view.
		view.deleteDocument();
		waitFor(() -> stored(4) == null);
		settle(view);
		assertTrue(view.getDocuments().stream().noneMatch(d -> Integer.valueOf(4).equals(d.getIdField().getValue())));
		assertEquals(List.of("Delete document"), dialogs);
	}

	@Test
	void aDeletionIsRecordedInTheCollectionHistoryWhenHistoryIsOn() {
		// With history on, the delete must also write a record to __history.people holding the
		// document's id and its state before the delete.
		AppSettings.getInstance().getStore().setBoolean(HistoryUtils.ENABLED_KEY, true);
		CollectionResultsView view = open();
		acceptDialogs();

		select(view, byId(view, 5));
		view.deleteDocument();
		waitFor(() -> stored(5) == null);
		Document record = connection.getDatabase("shop").getCollection("__history.people").find().first();
		assertEquals(5, record.get("documentId"));
		assertEquals("p5", record.get("before", Document.class).get("name"));
	}

	@Test
	void findsValuesByTextOrRegex() {
		AppEnvironment.getLicenseManager().setTrial(true);
		CollectionResultsView view = open();
		// Shows the search bar; its first child is the search text field.
		view.toggleSearch(false);
		SearchBar bar = view.viewContainer.getSearchBar();
		assertTrue(bar.isShown());
		Text text = (Text) bar.getChildren()[0];

		// "P1" matches name values regardless of case: p1 and p10 to p19, which makes 11 matches.
		text.setText("P1");
		assertEquals(11, view.viewContainer.getSearchMatches().size());
		assertTrue(view.viewContainer.getSearchMatches().get(0).hasHighlight());
		// With regular expressions on, ^p2\d$ matches only p20 to p24, which makes 5 matches.
		bar.setOptions(true, true);
		text.setText("^p2\\d$");
		assertEquals(5, view.viewContainer.getSearchMatches().size());
	}

	@Test
	void highlightsTextWithBracketsAsTypedAndAnUnfinishedRegexMatchesNothing() {
		AppEnvironment.getLicenseManager().setTrial(true);
		// Only document 1 now contains "p(", so plain text search must find exactly one match, and
		// the highlight must cover the two typed characters.
		people.updateOne(new Document("_id", 1), new Document("$set", new Document("name", "p(1")));
		CollectionResultsView view = open();
		view.toggleSearch(false);
		SearchBar bar = view.viewContainer.getSearchBar();
		Text text = (Text) bar.getChildren()[0];

		text.setText("p(");
		assertEquals(1, view.viewContainer.getSearchMatches().size());
		StyledString styled = new DocsLabelProvider(false, new Formatter()).getStyledText(view.viewContainer.getSearchMatches().get(0));
		assertEquals(2, styled.getStyleRanges()[0].length);
		// With regex on, "p((" is an unfinished pattern, which must give no matches instead of
		// failing.
		bar.setOptions(false, true);
		text.setText("p((");
		assertEquals(0, view.viewContainer.getSearchMatches().size());
	}

	@Test
	void changingTheTypeForTheCollectionConvertsEachDocumentsOwnValue() {
		CollectionResultsView view = open();
		acceptDialogs();
		// Changing n to a string across the collection must convert each document's own value.
		// Document 7 gets "7" and document 24 gets "24", not the "1" shown in the edited field.
		view.documentActions.editValue(connection, "shop", "people", view, byId(view, 1).getChild("n"), null, "1",
				UpdateScope.COLLECTION, true, FieldType.STRING, new OperationOptions());
		waitFor(() -> "7".equals(stored(7).get("n")) && "24".equals(stored(24).get("n")));
	}

	@Test
	void followsAReferenceIntoANewTab() {
		AppEnvironment.getLicenseManager().setTrial(true);
		// Document 1 gets a reference to document 3 of the same collection; following it must open
		// and select a new tab showing only that document.
		people.updateOne(new Document("_id", 1), new Document("$set", new Document("friend", new DBRef("people", 3))));
		CollectionResultsView view = open();

		select(view, byId(view, 1).getChild("friend"));
		view.followReference();
		CollectionResultsView friend = (CollectionResultsView) window.getMainFolder().getSelectedDTab().getTabControl();
		assertTrue(friend != view);
		settle(friend);
		assertEquals(1, friend.getDocuments().size());
		assertEquals(3, friend.getDocuments().get(0).getIdField().getValue());
	}

	@Test
	void copiesTableRowsAsCsvAndForExcel() {
		AppEnvironment.getLicenseManager().setTrial(true);
		CollectionResultsView view = open();
		// Narrows the view to _id 0 and 1, so the copies below hold two rows.
		view.find("{_id: {$lt: 2}}", "", "", 0, 0);
		settle(view);
		view.showTableView(false);
		view.viewContainer.getTableView().getTable().get().getViewer().setSelection(new StructuredSelection(view.getDocuments()));

		clickMenu(view, "Copy Selected Documents as CSV");
		// The CSV copy has a header row of column names, then one comma-separated line per row;
		// the Excel copy below uses tabs and has no header.
		assertEquals("_id,n,name\n0,0,p0\n1,1,p1\n", ClipboardUtils.getText());
		view.copyForExcel(true);
		assertEquals("0\t0\tp0\n1\t1\tp1\n", ClipboardUtils.getText());
	}

	@Test
	void copiesAFieldValueAsJsonFromTheContextMenu() {
		CollectionResultsView view = open();
		select(view, byId(view, 1).getChild("name"));
		clickMenu(view, "Copy Value (JSON)");
		// A string value is copied as JSON, in quotes.
		assertEquals("\"p1\"", ClipboardUtils.getText());
	}

	@Test
	void addsAFieldToTheSelectedDocumentFromTheContextMenu() {
		AppEnvironment.getLicenseManager().setTrial(true);
		CollectionResultsView view = open();
		select(view, byId(view, 1));
		Display display = Display.getDefault();
		// Fills the field name in the modal Add Field dialog and presses its default button,
		// retrying every 100 ms until the dialog is open.
		display.timerExec(150, new Runnable() {
			@Override
			public void run() {
				for (Shell dialog : MainWindow.getShell().getShells()) {
					if (dialog.isVisible() && "Add Field".equals(dialog.getText())) {
						List<Text> texts = controls(dialog, Text.class);
						texts.get(0).setText("extra");
						dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		clickMenu(view, "Add Field/Value...");
		waitFor(() -> stored(1).containsKey("extra"));
	}

	@Test
	void theSettingsMenuOpensTheColorSettings() {
		CollectionResultsView view = open();
		List<SettingsPage> opened = new ArrayList<>();
		Display display = Display.getDefault();
		// Records which page the settings dialog opened on, then closes it so the menu action
		// returns.
		display.timerExec(150, new Runnable() {
			@Override
			public void run() {
				for (Shell dialog : MainWindow.getShell().getShells()) {
					if (dialog.isVisible() && dialog.getData() instanceof SettingsNavigator) {
						opened.add(((SettingsNavigator) dialog.getData()).getSelectedPage());
						((SettingsNavigator) dialog.getData()).close();
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		find(view.getToolbarComposite().getMenu(), "Open color settings").notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of(SettingsPage.COLORS), opened);
	}

	@Test
	void theTreeColorsValuesByTypeAndTheTabFollowsTheDatabaseTitleSetting() {
		AppSettings.getInstance().getStore().setBoolean("showDbInCollectionTabs", true);
		CollectionResultsView view = open();
		// The tab title includes the database while the setting is on, and must change as soon as
		// the setting is turned off.
		assertEquals("shop.people", window.getMainFolder().getSelectedDTab().getText());
		AppSettings.getInstance().set("showDbInCollectionTabs", "false");
		assertEquals("people", window.getMainFolder().getSelectedDTab().getText());
		TreeItem name = (TreeItem) view.viewContainer.getTreeView().getViewer().testFindItem(byId(view, 1).getChild("name"));
		// Column 1 of a string field must be drawn in the type scheme's color for STRING.
		assertEquals(ColorSchemeStore.getTypeScheme().getEffectiveOption(FieldType.STRING).getRGB(), name.getForeground(1).getRGB());
	}

	@Test
	void pastesDocumentsFromTheClipboard() {
		CollectionResultsView view = open();
		acceptDialogs();
		// The pasted JSON is inserted once acceptDialogs confirms the paste.
		ClipboardUtils.copyText("{_id: 200, name: 'pasted'}");
		view.pasteDocuments();
		waitFor(() -> stored(200) != null);
		assertEquals("pasted", stored(200).get("name"));
	}

	@Test
	void updatesAndDeletesByQueryFromTheCollectionMenu() {
		AppSettings.getInstance().getStore().setBoolean(HistoryUtils.ENABLED_KEY, true);
		CollectionResultsView view = open();
		List<String> dialogs = acceptDialogs();
		// Selects two documents. The update dialog has no default button, so onDialog puts the
		// update into its second StyledText and presses &Update.
		view.viewContainer.getTreeView().getViewer().setSelection(new StructuredSelection(List.of(byId(view, 1), byId(view, 2))));
		onDialog(shell -> {
			List<StyledText> editors = controls(shell, StyledText.class);
			editors.get(1).setText("{$set: {flag: true}}");
			press(shell, "&Update");
		});
		clickMenu(view, "Update Dialog...");
		waitFor(() -> people.countDocuments(new Document("flag", true)) == 2);
		assertEquals(Boolean.TRUE, stored(2).get("flag"));
		// a history record is written first and gets its state after the update next
		waitFor(() -> connection.getDatabase("shop").getCollection("__history.people")
				.countDocuments(new Document("after.flag", true)) == 2);

		// Removes document 3 through the main window's menu bar, leaving 24 documents.
		select(view, byId(view, 3));
		onDialog(shell -> press(shell, "&Delete"));
		clickMainMenu("Remove Dialog...");
		waitFor(() -> stored(3) == null);
		assertEquals(24, people.countDocuments());
		waitFor(() -> dialogs.contains("Delete Documents"));
		assertTrue(dialogs.contains("Update Documents"));
	}

	@Test
	void theDocumentMenuOffersChangesOnlyWhileTheViewIsEditable() {
		CollectionResultsView view = open();
		select(view, byId(view, 1));
		Menu document = null;
		for (MenuItem top : window.getMenuBar().getItems()) {
			// Menu texts carry & mnemonics, so they are removed before comparing.
			if (top.getText().replace("&", "").equals("Document")) {
				document = top.getMenu();
			}
		}
		MenuItem viewItem = document.getItem(0);
		MenuItem editItem = document.getItem(1);
		// Sending Show makes the menu set its items' enablement as it does before opening.
		document.notifyListeners(SWT.Show, new Event());
		assertTrue(viewItem.isEnabled() && editItem.isEnabled());

		// While the view is read-only, item 0 stays enabled and item 1 is disabled. Hide must
		// enable item 1 again.
		view.setReadOnlyOverride(true);
		document.notifyListeners(SWT.Show, new Event());
		assertTrue(viewItem.isEnabled());
		assertFalse(editItem.isEnabled());
		document.notifyListeners(SWT.Hide, new Event());
		assertTrue(editItem.isEnabled());
	}

	@Test
	void theReadOnlyLockRefusesChanges() {
		AppEnvironment.getLicenseManager().setTrial(true);
		CollectionResultsView view = open();
		List<String> dialogs = acceptDialogs();
		// Selecting the item and firing its selection does what a click on the lock would do.
		view.readOnlyLockItem.setSelection(true);
		view.readOnlyLockItem.notifyListeners(SWT.Selection, new Event());
		assertTrue(view.isReadOnly());

		select(view, byId(view, 6));
		// The locked view must refuse the delete with the "Read-Only Lock" dialog and leave
		// document 6 stored.
		view.deleteDocument();
		assertEquals(List.of("Read-Only Lock"), dialogs);
		assertTrue(stored(6) != null);
		view.readOnlyLockItem.setSelection(false);
		view.readOnlyLockItem.notifyListeners(SWT.Selection, new Event());
		assertFalse(view.isReadOnly());
	}

	@Test
	void editsABinaryValueInTheEditorOfItsSubtype() {
		AppEnvironment.getLicenseManager().setTrial(true);
		people.updateOne(new Document("_id", 1), new Document("$set", new Document("data", new Binary(new byte[] { 1, 2, 3 }))));
		CollectionResultsView view = open();
		select(view, byId(view, 1).getChild("data"));
		String uuid = "0f8fad5b-d9cb-469f-a165-70867728950e";
		// The binary editor has no default button, so onDialog matches it. The subtype combo
		// starting with 0x00 is switched to 0x04, the UUID goes into the example panel's first
		// text field, and Update saves it.
		onDialog(shell -> {
			List<Combo> combos = controls(shell, Combo.class);
			Combo subtype = combos.stream().filter(c -> c.getText().startsWith("0x00")).findFirst().orElseThrow();
			subtype.setText("0x04 UUID");
			List<ExampleInputPanel> panels = controls(shell, ExampleInputPanel.class);
			List<Text> texts = controls(panels.get(0), Text.class);
			texts.get(0).setText(uuid);
			press(shell, "Update");
		});
		view.editValue();
		// the connection reads subtype 4 back as a java.util.UUID (standard representation)
		waitFor(() -> !(stored(1).get("data") instanceof Binary));
		assertEquals(java.util.UUID.fromString(uuid), stored(1).get("data"));
	}

	@Test
	void showsAUuidInEveryViewAndKeepsItFromTheBinaryEditor() {
		AppEnvironment.getLicenseManager().setTrial(true);
		java.util.UUID uuid = java.util.UUID.fromString("0f8fad5b-d9cb-469f-a165-70867728950e");
		people.updateOne(new Document("_id", 1), new Document("$set", new Document("key", uuid)));
		CollectionResultsView view = open();
		// The JSON view shows the UUID as binary subtype 4.
		assertTrue(view.viewContainer.getJsonView().getText().getText().contains("\"key\": new BinData(4, \"D4+tW9nLRp+hZXCGdyiVDg==\")"));
		java.util.UUID changed = java.util.UUID.fromString("1b4e28ba-2fa1-11d2-883f-0016d3cca427");
		select(view, byId(view, 1).getChild("key"));
		onDialog(shell -> {
			List<ExampleInputPanel> panels = controls(shell, ExampleInputPanel.class);
			List<Text> texts = controls(panels.get(0), Text.class);
			texts.get(0).setText(changed.toString());
			press(shell, "Update");
		});
		view.editValue();
		waitFor(() -> changed.equals(stored(1).get("key")));
		settle(view);
	}

	@Test
	void showsADbRefInTheTableAndInTheDocumentViewer() {
		people.updateOne(new Document("_id", 1), new Document("$set", new Document("friend", new DBRef("people", 3))));
		CollectionResultsView view = open();
		select(view, byId(view, 1));
		view.viewDocument();
		assertTrue(view.jsonViewers.containsKey(byId(view, 1)));
		view.showTableView(false);
		Table table = view.viewContainer.getTableView().getTable().get().getViewer().getTable();
		// Row 1 is document 1, whose friend column must show the reference as extended JSON.
		assertEquals("{\"$ref\": \"people\", \"$id\": 3}", table.getItem(1).getText(columns(view).indexOf("friend")));
	}

	@Test
	void theContextMenuOpensAgainAndAgain() {
		CollectionResultsView view = open();
		Menu menu = view.viewContainer.getTreeView().getViewer().getControl().getMenu();
		// Opening the context menu repeatedly must still leave its items in place, including the
		// nested "Match case" item.
		for (int i = 0; i < 10; i++) {
			menu.notifyListeners(SWT.Show, new Event());
		}
		assertTrue(find(menu, "Match case") != null);
	}

	@Test
	void aBinaryValueIsSavedAndReadBackWithItsUserDefinedSubtype() {
		AppEnvironment.getLicenseManager().setTrial(true);
		people.updateOne(new Document("_id", 1), new Document("$set", new Document("data", new Binary(new byte[] { 1, 2, 3 }))));
		CollectionResultsView view = open();
		select(view, byId(view, 1).getChild("data"));
		onDialog(shell -> {
			List<Combo> combos = controls(shell, Combo.class);
			// Only the subtype changes, so the stored value must keep the bytes 1, 2, 3 with
			// subtype 0x80.
			combos.stream().filter(c -> c.getText().startsWith("0x00")).findFirst().orElseThrow().setText("0x80 User defined");
			press(shell, "Update");
		});
		view.editValue();
		waitFor(() -> ((Binary) stored(1).get("data")).getType() == (byte) 0x80);
		assertEquals(new Binary((byte) 0x80, new byte[] { 1, 2, 3 }), stored(1).get("data"));
	}

	@Test
	void stepsIntoAndOutOfEmbeddedFieldsInTheTable() {
		AppEnvironment.getLicenseManager().setTrial(true);
		people.updateOne(new Document("_id", 0), new Document("$set", new Document("address", new Document("city", "Oslo").append("zip", "0150"))));
		CollectionResultsView view = open();
		view.find("{_id: {$lt: 2}}", "", "", 0, 0);
		settle(view);
		view.showTableView(false);
		// The click selects the cell's column, and the menu actions then act on that column.
		clickCell(view, 0, "address");
		clickMenu(view, "Show Embedded Fields");
		assertTrue(columns(view).containsAll(List.of("address.city", "address.zip")));
		clickCell(view, 0, "address.city");
		clickMenu(view, "Hide All Embedded Fields");
		assertFalse(columns(view).contains("address.city"));

		clickCell(view, 0, "address");
		// Only document 0 has address, so stepping into it gives the columns city and zip and a
		// single row. stepOut brings back both rows.
		clickMenu(view, "Step Into Column");
		assertEquals(List.of("city", "zip"), columns(view));
		assertEquals(1, view.viewContainer.getTableView().getTable().get().getRows().size());
		view.stepOut();
		assertEquals(2, view.viewContainer.getTableView().getTable().get().getRows().size());
	}

	@Test
	void restoreDefaultViewClosesTheEmbeddedColumns() {
		AppEnvironment.getLicenseManager().setTrial(true);
		people.updateOne(new Document("_id", 0), new Document("$set", new Document("address", new Document("city", "Oslo"))));
		CollectionResultsView view = open();
		view.showTableView(false);
		clickCell(view, 0, "address");
		clickMenu(view, "Show Embedded Fields");
		clickCell(view, 0, "address.city");
		clickMenu(view, "Restore Default View");
		// Restoring the default view closes the embedded columns and shows the top-level fields in
		// order.
		assertEquals(List.of("_id", "n", "name", "address"), columns(view));
	}

	@Test
	void stepsIntoAnArrayOfValuesAsRows() {
		AppEnvironment.getLicenseManager().setTrial(true);
		// Stepping into tags gives one row per element. The Date at epoch zero is shown as UTC ISO
		// text in row 1.
		people.updateOne(new Document("_id", 0), new Document("$set", new Document("tags", List.of("a", new java.util.Date(0)))));
		CollectionResultsView view = open();
		view.showTableView(false);
		clickCell(view, 0, "tags");
		clickMenu(view, "Step Into Column");
		Table table = view.viewContainer.getTableView().getTable().get().getViewer().getTable();
		assertEquals(2, table.getItemCount());
		assertEquals("1970-01-01T00:00:00.000Z", table.getItem(1).getText(0));
	}

	/**
	 * Returns the headers of the table view's columns in display order.
	 */
	private static List<String> columns(CollectionResultsView view) {
		List<String> columns = new ArrayList<>();
		for (TableColumn column : view.viewContainer.getTableView().getTable().get().getViewer().getTable().getColumns()) {
			columns.add(column.getText());
		}
		return columns;
	}

	/**
	 * Clicks a cell the way a user would: it waits up to five seconds for the cell to get a width,
	 * selects the row in both the table and its viewer, then sends a left mouse down just inside
	 * the cell's top-left corner.
	 */
	private static void clickCell(CollectionResultsView view, int row, String column) {
		Table table = view.viewContainer.getTableView().getTable().get().getViewer().getTable();
		// cell bounds are only laid out in a shown window, as the user sees it
		table.getShell().setVisible(true);
		table.getShell().layout(true, true);
		int index = columns(view).indexOf(column);
		long end = System.currentTimeMillis() + 5_000;
		while (table.getItem(row).getBounds(index).width <= 0 && System.currentTimeMillis() < end) {
			// let the rebuilt columns take their places, as they have before a user clicks
			if (!table.getDisplay().readAndDispatch()) {
				Thread.onSpinWait();
			}
		}
		table.setSelection(row);
		view.viewContainer.getTableView().getTable().get().getViewer().setSelection(
				new StructuredSelection(table.getItem(row).getData()));
		TableItem item = table.getItem(row);
		org.eclipse.swt.graphics.Rectangle bounds = item.getBounds(index);
		Event event = new Event();
		event.x = bounds.x + 1;
		event.y = bounds.y + 1;
		event.button = 1;
		table.notifyListeners(SWT.MouseDown, event);
	}

	/**
	 * Fills a fresh pop-up menu from the view, fires the item with this text, and disposes the
	 * menu afterwards. The test fails if no item has this text.
	 */
	private static void clickMenu(CollectionResultsView view, String text) {
		Menu menu = new Menu(view.getShell(), SWT.POP_UP);
		view.fillContextMenu(menu);
		MenuItem item = find(menu, text);
		assertTrue(item != null, text);
		item.notifyListeners(SWT.Selection, new Event());
		menu.dispose();
	}

	/**
	 * Compares only the text before a tab, which drops the accelerator, and searches submenus
	 * depth first. Returns null if no item has this text.
	 */
	private static MenuItem find(Menu menu, String text) {
		for (MenuItem item : menu.getItems()) {
			if (item.getText().split("\t")[0].equals(text)) {
				return item;
			}
			if (item.getMenu() != null && find(item.getMenu(), text) != null) {
				return find(item.getMenu(), text);
			}
		}
		return null;
	}

	private static void clickMainMenu(String text) {
		MenuItem item = find(MainWindow.getShell().getMenuBar(), text);
		assertTrue(item != null, text);
		item.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Runs the action on the next dialog without a default button that opens over the main window.
	 */
	private static void onDialog(java.util.function.Consumer<Shell> action) {
		Display display = Display.getDefault();
		Shell main = MainWindow.getShell();
		display.timerExec(150, new Runnable() {
			@Override
			public void run() {
				for (Shell dialog : main.getShells()) {
					// A shell whose data is an EditTableColumnDialog also matches, even though it
					// has a default button.
					if (dialog.isVisible() && (dialog.getDefaultButton() == null || dialog.getData() instanceof EditTableColumnDialog)) {
						action.accept(dialog);
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	private static void press(Shell shell, String text) {
		button(shell, text).notifyListeners(SWT.Selection, new Event());
	}

	private static List<String> menuTexts(CollectionResultsView view) {
		Menu menu = new Menu(view.getShell(), SWT.POP_UP);
		view.fillContextMenu(menu);
		List<String> texts = new ArrayList<>();
		collect(menu, texts);
		menu.dispose();
		return texts;
	}

	private static void collect(Menu menu, List<String> texts) {
		for (MenuItem item : menu.getItems()) {
			texts.add(item.getText().split("\t")[0]);
			if (item.getMenu() != null) {
				collect(item.getMenu(), texts);
			}
		}
	}

	/**
	 * Opens the collection's tab and waits until its first load is done.
	 */
	private CollectionResultsView open() {
		CollectionResultsView view = CollectionTabs.open(connection, "shop", "people");
		settle(view);
		return view;
	}

	/**
	 * Reads the document straight from the server, or null if none has this id.
	 */
	private Document stored(int id) {
		return people.find(new Document("_id", id)).first();
	}

	/**
	 * Finds the shown document whose _id is this Integer, and throws if there is none.
	 */
	private static Document2 byId(CollectionResultsView view, int id) {
		return view.getDocuments().stream().filter(d -> Integer.valueOf(id).equals(d.getIdField().getValue())).findFirst().orElseThrow();
	}

	/**
	 * Selects the field in the tree view and reveals it, which the selection-based actions need.
	 */
	private static void select(CollectionResultsView view, DocumentField field) {
		view.viewContainer.getTreeView().getViewer().setSelection(new StructuredSelection(field), true);
	}

	/**
	 * Presses the default button of each dialog that opens over the main window and records its title.
	 */
	private static List<String> acceptDialogs() {
		List<String> shown = new ArrayList<>();
		Display display = Display.getDefault();
		Shell shell = MainWindow.getShell();
		// Runs every 100 ms until the main shell is disposed. It skips JSON editor and viewer
		// shells so that tests can drive those themselves.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				if (shell.isDisposed()) {
					return;
				}
				for (Shell dialog : shell.getShells()) {
					if (dialog.isVisible() && dialog.getDefaultButton() != null && !(dialog.getData() instanceof JsonEditorDialog)
							&& !(dialog.getData() instanceof JsonViewerDialog)) {
						shown.add(dialog.getText());
						dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
					}
				}
				display.timerExec(100, this);
			}
		});
		return shown;
	}
}
