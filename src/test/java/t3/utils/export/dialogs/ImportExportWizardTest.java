/*
 * Exercises the import and export wizards against a connection opened before each test. The tests
 * set page widgets directly and call performFinish instead of pressing Finish. Import cases cover
 * CSV delimiters, dotted header paths, empty fields, mapping edits, reset and removal, JSON
 * produced by an export, and copying from another collection. Export cases cover CSV with a query,
 * JSON flavours, incremental resume, a collection target, a mongodump folder, several units into
 * one file, and an SQL script. Each dialog is created without blocking and closed after finishing.
 */
package t3.utils.export.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.jface.wizard.Wizard;
import t3.utils.gui.wizard.BaseWizardDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import eldanex.gui.ServerFixture;
import t3.utils.common.files.resume.ResumePoint;
import t3.utils.export.DocumentTransfer;
import t3.utils.export.base.ui.options.OptionButton;
import t3.utils.settings.AppSettings;

class ImportExportWizardTest extends ServerFixture {

	@TempDir
	Path dir;

	/**
	 * Parent of every wizard dialog in a test; it is created after the connection is opened.
	 */
	private Shell shell;

	@BeforeEach
	void setUp() throws Exception {
		openConnection(standInConnection());
		shell = new Shell(Display.getDefault());
	}

	/**
	 * Creating the dialog without opening it builds its shell and page controls, so tests can
	 * reach widgets such as the format page's option buttons and call wizard methods directly.
	 */
	private BaseWizardDialog openDialog(Wizard wizard) {
		BaseWizardDialog dialog = new BaseWizardDialog(shell, wizard);
		dialog.setBlockOnOpen(false);
		dialog.create();
		return dialog;
	}

	/**
	 * Opens the import wizard with CSV chosen and the file given.
	 */
	private BaseWizardDialog openCsvImport(ImportWizard wizard, Path file) {
		BaseWizardDialog dialog = openDialog(wizard);
		// The option buttons are taken in ImportType declaration order, so the CSV button is
		// picked by its ordinal. fireSelection then informs listeners as a click would.
		OptionButton csv = controls(wizard.formatPage.getControl(), OptionButton.class).get(ImportType.CSV.ordinal());
		csv.setSelected(true);
		csv.fireSelection();
		// The file is set without moving to the file page. Tests that need the CSV page's entries
		// show the file page and then the CSV page themselves.
		wizard.filePage.fileText.setText(file.toString());
		return dialog;
	}

	/**
	 * setText sends no Selection event, so listeners are notified by hand with a null event to
	 * mimic picking the item.
	 */
	private static void select(Combo combo, String item) {
		combo.setText(item);
		combo.notifyListeners(SWT.Selection, null);
	}

	@Test
	void csvImportReadsDelimiterHeaderAndEmptyFieldsIntoCollection() throws Exception {
		Path file = dir.resolve("people.csv");
		// The header gives four fields, one nested through its dotted name. Row one has a
		// semicolon inside quotes and an empty note; row two has an empty age and doubled quotes
		// inside a quoted city.
		Files.writeString(file, "name;age;address.city;note\n\"Smith; Ann\";42;Oslo;\nBob;;\"Bergen \"\"west\"\"\";x\n");
		ImportWizard wizard = new ImportWizard(connection, "shop", "people");
		WizardDialog dialog = openCsvImport(wizard, file);
		select(wizard.csvPage.delimiterCombo, "Semicolon (;)");
		// With Exclude, empty fields are dropped, so Ann has no note key and Bob has no age key.
		select(wizard.csvPage.emptyFieldCombo, "Exclude");
		assertEquals(ImportType.CSV, wizard.formatPage.getSelectedFormat());
		assertTrue(wizard.canFinish());

		assertTrue(wizard.performFinish());
		dialog.close();

		MongoCollection<Document> people = connection.getDatabase("shop").getCollection("people");
		// Finding Ann by the integer 42 shows the age was stored as a number, not as text.
		Document ann = people.find(new Document("age", 42)).first();
		assertEquals("Smith; Ann", ann.getString("name"));
		// The address.city header became a nested address document.
		assertEquals("Oslo", ann.get("address", Document.class).getString("city"));
		assertFalse(ann.containsKey("note"));
		Document bob = people.find(new Document("name", "Bob")).first();
		assertFalse(bob.containsKey("age"));
		assertEquals("Bergen \"west\"", bob.get("address", Document.class).getString("city"));
	}

	@Test
	void csvImportAppliesTheFieldMapping() throws Exception {
		Path file = dir.resolve("codes.csv");
		Files.writeString(file, "code,price,secret\n007,2.5,x\n");
		ImportWizard wizard = new ImportWizard(connection, "shop", "codes");
		WizardDialog dialog = openCsvImport(wizard, file);
		// The pages are shown in order so the CSV page has read the file's header when its entries
		// are taken.
		dialog.showPage(wizard.filePage);
		dialog.showPage(wizard.csvPage);
		List<MappingEntry> entries = wizard.csvPage.entries();
		assertEquals(List.of("code", "price", "secret"), entries.stream().map(MappingEntry::getLabel).toList());
		t3.utils.tableviews.ColumnCollection columns = wizard.csvPage.mappingTable.getColumns();
		// The column indices act as follows, judged by the result: 2 sets the type, so code stays
		// the string 007 rather than the number 7; 3 sets the alias, so price is stored as cost; 0
		// is the include flag, so secret is left out.
		columns.get(2).getEditingPolicy().setValue(entries.get(0), t3.utils.export.FieldInfo.STRING);
		columns.get(3).getEditingPolicy().setValue(entries.get(1), "cost");
		columns.get(0).getEditingPolicy().setValue(entries.get(2), false);

		assertTrue(wizard.performFinish());
		dialog.close();

		assertEquals(new Document("code", "007").append("cost", 2.5),
				connection.getDatabase("shop").getCollection("codes").find().projection(new Document("_id", 0)).first());
	}

	@Test
	void csvMappingResetUndoesChangesAndLeftOutColumnsAreNotImported() throws Exception {
		Path file = dir.resolve("pairs.csv");
		Files.writeString(file, "a,b\n1,2\n");
		ImportWizard wizard = new ImportWizard(connection, "shop", "pairs");
		WizardDialog dialog = openCsvImport(wizard, file);
		dialog.showPage(wizard.filePage);
		dialog.showPage(wizard.csvPage);
		// Column 3 renames a to x. Reset restores the header name, which is checked before any
		// other change.
		wizard.csvPage.mappingTable.getColumns().get(3).getEditingPolicy().setValue(wizard.csvPage.entries().get(0), "x");
		wizard.csvPage.resetButton.notifyListeners(SWT.Selection, null);
		assertEquals("a", wizard.csvPage.entries().get(0).getAlias());
		// Row 1 is column b; removing it leaves only a in the imported document.
		wizard.csvPage.mappingTable.getTable().setSelection(1);
		wizard.csvPage.removeButton.notifyListeners(SWT.Selection, null);

		assertTrue(wizard.performFinish());
		dialog.close();

		assertEquals(new Document("a", 1), connection.getDatabase("shop").getCollection("pairs").find().projection(new Document("_id", 0)).first());
	}

	@Test
	void exportWritesCsvAndJsonThatImportReadsBack() throws Exception {
		ObjectId id = new ObjectId();
		MongoCollection<Document> orders = connection.getDatabase("shop").getCollection("orders");
		orders.insertOne(new Document("_id", id).append("item", "pen, blue").append("qty", 3).append("size", new Document("h", 1.5)));
		orders.insertOne(new Document("item", "cup").append("qty", 9));

		ExportWizard csvExport = new ExportWizard(connection, "shop", "orders");
		WizardDialog dialog = openDialog(csvExport);
		Path csvFile = dir.resolve("orders.csv");
		// An unterminated query makes scanFields set an error message, and a valid query clears it
		// again.
		csvExport.settingsPage.queryText.setText("{");
		csvExport.settingsPage.scanFields();
		assertTrue(csvExport.settingsPage.getErrorMessage().startsWith("The fields cannot be read: "));
		// Only the first order has qty below 5, so the CSV holds a single data row.
		csvExport.settingsPage.queryText.setText("{\"qty\": {\"$lt\": 5}}");
		csvExport.settingsPage.scanFields();
		assertNull(csvExport.settingsPage.getErrorMessage());
		csvExport.settingsPage.fileText.setText(csvFile.toString());
		assertTrue(csvExport.canFinish());
		assertTrue(csvExport.performFinish());
		dialog.close();
		// The expected file shows a header from the scanned fields with the nested field as
		// size.h, CRLF line ends, the ObjectId as hex and the item containing a comma quoted.
		assertEquals("_id,item,qty,size.h\r\n" + id.toHexString() + ",\"pen, blue\",3,1.5\r\n", Files.readString(csvFile));

		ExportWizard jsonExport = new ExportWizard(connection, "shop", "orders");
		dialog = openDialog(jsonExport);
		Path jsonFile = dir.resolve("orders.json");
		// This export has no query, so both orders go into the JSON file.
		select(jsonExport.settingsPage.formatCombo, "JSON - mongo shell");
		jsonExport.settingsPage.fileText.setText(jsonFile.toString());
		assertTrue(jsonExport.performFinish());
		dialog.close();

		ImportWizard jsonImport = new ImportWizard(connection, "copy", "orders");
		dialog = openDialog(jsonImport);
		jsonImport.filePage.fileText.setText(jsonFile.toString());
		// With no format chosen the wizard reports JSON here, and for JSON the file page is the
		// last page.
		assertEquals(ImportType.JSON, jsonImport.formatPage.getSelectedFormat());
		assertNull(jsonImport.getNextPage(jsonImport.filePage));
		assertTrue(jsonImport.performFinish());
		dialog.close();
		Document copy = connection.getDatabase("copy").getCollection("orders").find(new Document("_id", id)).first();
		// The whole first order, with its ObjectId and nested size, reads back equal, so the mongo
		// shell flavour keeps the types.
		assertEquals(orders.find(new Document("_id", id)).first(), copy);
		assertEquals(2, connection.getDatabase("copy").getCollection("orders").countDocuments());
	}

	@Test
	void collectionImportSkipsDocumentsWhoseIdIsTaken() {
		// old holds _id 1 with v new and _id 2; all already holds _id 1 with v kept.
		connection.getDatabase("shop").getCollection("old").insertMany(List.of(new Document("_id", 1).append("v", "new"), new Document("_id", 2)));
		connection.getDatabase("shop").getCollection("all").insertOne(new Document("_id", 1).append("v", "kept"));
		ImportWizard wizard = new ImportWizard(connection, "shop", "all");
		BaseWizardDialog dialog = openDialog(wizard);
		OptionButton fromCollection = controls(wizard.formatPage.getControl(), OptionButton.class).get(ImportType.COLLECTION.ordinal());
		fromCollection.setSelected(true);
		fromCollection.fireSelection();
		dialog.showPage(wizard.filePage);
		// For a collection source the file field takes a database.collection name.
		wizard.filePage.fileText.setText("shop.old");
		assertTrue(wizard.canFinish());

		assertTrue(wizard.performFinish());
		dialog.close();

		MongoCollection<Document> all = connection.getDatabase("shop").getCollection("all");
		// Only _id 2 is added and the taken _id 1 keeps its old value, so there are two documents.
		assertEquals(2, all.countDocuments());
		assertEquals("kept", all.find(new Document("_id", 1)).first().getString("v"));
	}

	@Test
	void incrementalExportResumesAfterTheStoredPoint() throws Exception {
		MongoCollection<Document> logs = connection.getDatabase("shop").getCollection("logs");
		logs.insertMany(List.of(new Document("_id", 1), new Document("_id", 2)));
		Path file = dir.resolve("logs.json");
		ExportWizard first = new ExportWizard(connection, "shop", "logs");
		BaseWizardDialog dialog = openDialog(first);
		select(first.settingsPage.formatCombo, "JSON - mongoexport");
		first.settingsPage.fileText.setText(file.toString());
		// The incremental settings are set as page fields directly, not through widgets.
		first.settingsPage.incremental = true;
		first.settingsPage.resumeField = "_id";
		assertTrue(first.performFinish());
		dialog.close();

		logs.insertOne(new Document("_id", 3));
		ExportWizard next = new ExportWizard(connection, "shop", "logs");
		dialog = openDialog(next);
		select(next.settingsPage.formatCombo, "JSON - mongoexport");
		next.settingsPage.fileText.setText(file.toString());
		next.settingsPage.incremental = true;
		next.settingsPage.resumeField = "_id";
		// The point stored for the file by the first run is loaded and given to the second run.
		// That run exports only _id 3 and appends it after 1 and 2.
		next.settingsPage.resumePoint = ResumePoint.load(file).getFirst();
		assertTrue(next.performFinish());
		dialog.close();

		assertEquals(1, next.getExportedCount());
		assertEquals(List.of(1, 2, 3), DocumentTransfer.parseJson(Files.readString(file)).stream().map(d -> d.get("_id")).toList());
		// After the second run the stored point has moved on to the last exported value.
		assertEquals(3, ResumePoint.load(file).getFirst().getLastValue());
	}

	@Test
	void exportToAnotherCollectionCopiesTheMatchingDocuments() {
		connection.getDatabase("shop").getCollection("items").insertMany(List.of(new Document("_id", 1).append("qty", 1), new Document("_id", 2).append("qty", 7)));
		ExportWizard wizard = new ExportWizard(connection, "shop", "items");
		BaseWizardDialog dialog = openDialog(wizard);
		// With the collection format the file field names the target as database.collection, and
		// the query lets only the document with qty 7 through to archive.items.
		select(wizard.settingsPage.formatCombo, ExportSettingsPage.COLLECTION);
		wizard.settingsPage.queryText.setText("{qty: {$gt: 5}}");
		wizard.settingsPage.fileText.setText("archive.items");
		assertTrue(wizard.canFinish());

		assertTrue(wizard.performFinish());
		dialog.close();

		assertEquals(List.of(new Document("_id", 2).append("qty", 7)),
				connection.getDatabase("archive").getCollection("items").find().into(new ArrayList<>()));
	}

	@Test
	void mongodumpExportWritesTheMatchingDocumentsToADumpFolder() throws Exception {
		// The CUSTOM tool mode and the tool path point the export at the script that
		// BsonRestoreTabTest.toolScript writes into the temp folder.
		AppSettings.getInstance().setMongoToolsMode("CUSTOM");
		AppSettings.getInstance().setToolPath(BsonRestoreTabTest.toolScript(dir, "mongodump").toString(), false);
		connection.getDatabase("shop").getCollection("items").insertMany(List.of(new Document("_id", 1).append("qty", 1),
				new Document("_id", 2).append("qty", 7)));
		Path dump = dir.resolve("dump");
		ExportWizard export = new ExportWizard(connection, "shop", "items");
		BaseWizardDialog dialog = openDialog(export);
		select(export.settingsPage.formatCombo, ExportSettingsPage.MONGODUMP);
		export.settingsPage.queryText.setText("{qty: {$gt: 5}}");
		export.settingsPage.fileText.setText(dump.toString());
		assertTrue(export.canFinish());

		assertTrue(export.performFinish());
		dialog.close();

		// The dump folder holds a database folder with a BSON file for the collection, containing
		// only the document that matches the query.
		assertEquals(List.of(new Document("_id", 2).append("qty", 7)), BsonRestoreTabTest.readBson(dump.resolve("shop/items.bson")));
	}

	@Test
	void exportUnitsRunTogetherAndAUnitOnAnEarlierUnitsFileIsAppended() throws Exception {
		connection.getDatabase("shop").getCollection("a").insertOne(new Document("_id", 1));
		connection.getDatabase("shop").getCollection("b").insertOne(new Document("_id", 2));
		Path file = dir.resolve("all.json");
		ExportWizard wizard = new ExportWizard(connection, "shop", "a");
		BaseWizardDialog dialog = openDialog(wizard);
		ExportSettingsPage page = wizard.settingsPage;
		select(page.formatCombo, "JSON - mongoexport");
		page.fileText.setText(file.toString());
		// Each add records a unit from the current page settings: first collection a into the
		// file, then collection b.
		page.addUnitButton.notifyListeners(SWT.Selection, null);
		page.collectionText.setText("b");
		page.addUnitButton.notifyListeners(SWT.Selection, null);
		// The units tree is found as the first Tree child of the page's top composite.
		Tree units = (Tree) Arrays.stream(((Composite) page.getControl()).getChildren()).filter(Tree.class::isInstance).findFirst().get();
		// Column 5 of the second unit's row shows that it kept the same file.
		assertEquals(file.toString(), units.getItem(1).getText(5));
		units.setSelection(units.getItem(0));
		// Double-clicking the first unit puts its collection back into the page. After adding
		// again, the file holds _id 2 before _id 1, so b is written first and a's unit, sharing
		// the file, is appended after it.
		units.notifyListeners(SWT.MouseDoubleClick, new Event());
		assertEquals("a", page.collectionText.getText());
		page.addUnitButton.notifyListeners(SWT.Selection, null);
		// Finishing is still allowed with the collection field cleared once units are queued.
		page.collectionText.setText("");
		assertTrue(wizard.canFinish());

		assertTrue(wizard.performFinish());
		dialog.close();

		assertEquals(List.of(2, 1), DocumentTransfer.parseJson(Files.readString(file)).stream().map(d -> d.get("_id")).toList());
	}

	@Test
	void sqlExportWritesTheTickedFieldsOfTheScanAsAScript() throws Exception {
		connection.getDatabase("shop").getCollection("people").insertOne(new Document("_id", 1).append("name", "Ann")
				.append("secret", "x").append("address", new Document("city", "Oslo")));
		Path script = dir.resolve("people.sql");
		ExportWizard wizard = new ExportWizard(connection, "shop", "people");
		BaseWizardDialog dialog = openDialog(wizard);
		ExportSettingsPage page = wizard.settingsPage;
		select(page.formatCombo, ExportSettingsPage.SQL);
		page.fileText.setText(script.toString());
		// The SQL export cannot finish before a field scan.
		assertFalse(wizard.canFinish());
		// The scan button is found by its label among the buttons of the SQL field panel.
		Button scan = controls(page.sqlFields, Button.class).stream().filter(b -> b.getText().equals("Scan fields")).findFirst().get();
		page.queryText.setText("{\"status\": ");
		scan.notifyListeners(SWT.Selection, null);
		assertTrue(page.getErrorMessage().startsWith("The fields cannot be read: "), page.getErrorMessage());
		page.queryText.setText("{}");
		scan.notifyListeners(SWT.Selection, null);
		// The scan completes asynchronously, so events are pumped for up to ten seconds until the
		// controller holds fields.
		for (long end = System.currentTimeMillis() + 10000; page.sqlFields.getController().getFields() == null && System.currentTimeMillis() < end;) {
			if (!Display.getDefault().readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		Tree fields = controls(page.sqlFields, Tree.class).get(0);
		// The tree must be tall enough to show every item without scrolling; its bounds are
		// reported on failure.
		assertTrue(fields.getClientArea().height >= fields.getItemCount() * fields.getItemHeight(), fields.getBounds().toString());
		TreeItem secret = Arrays.stream(fields.getItems()).filter(item -> item.getText(0).equals("secret")).findFirst().get();
		assertEquals("String (1.0)", secret.getText(1));
		secret.setChecked(false);
		// setChecked alone fires no event, so a Selection event with detail CHECK and the item is
		// sent as a real click would send it.
		Event untick = new Event();
		untick.detail = SWT.CHECK;
		untick.item = secret;
		secret.getParent().notifyListeners(SWT.Selection, untick);
		assertTrue(wizard.canFinish());

		assertTrue(wizard.performFinish());
		dialog.close();

		String sql = Files.readString(script);
		// The expected statement shows a table named after the collection, an ID column ahead of
		// _id, and the nested city flattened to address_city.
		assertTrue(sql.contains("INSERT INTO `people` (`ID`, `_id`, `name`, `address_city`) VALUES (1, 1, 'Ann', 'Oslo');"), sql);
		assertFalse(sql.contains("secret"), sql);
	}
}
