package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.types.Binary;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.DBRef;
import com.mongodb.client.MongoCollection;

import app.utils.AppEnvironment;
import app.utils.document.ArrayNode;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.eldanex.gui.collection.CollectionTabs;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.export.ExportFormat;
import t3.utils.mongo.DocumentConverter;
import t3.utils.settings.AppSettings;

class CollectionPanelTest {

	@TempDir
	Path configDir;

	private MongoServer server;
	private MainWindow window;
	private ServerConnection connection;
	private MongoCollection<Document> people;

	@BeforeEach
	void setUp() {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		server = MongoStandIn.start(0);
		window = new MainWindow(Display.getDefault());
		Connection2 config = new Connection2();
		config.setName("local");
		config.setServerAddress(new ServerAddress("127.0.0.1", server.getLocalAddress().getPort()));
		ConnectionManager.getInstance().save(config);
		connection = window.getConnectionRegistry().openConnection(config.getId(), false);
		people = connection.getDatabase("shop").getCollection("people");
		List<Document> documents = new ArrayList<>();
		for (int i = 0; i < 25; i++) {
			documents.add(new Document("_id", i).append("n", i).append("name", "p" + i));
		}
		people.insertMany(documents);
	}

	@AfterEach
	void tearDown() {
		window.getMainFolder().dispose();
		MainWindow.getShell().dispose();
		server.shutdownNow();
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	private static Document2 byId(CollectionPanel panel, int id) {
		return panel.getDocuments().stream().filter(d -> Integer.valueOf(id).equals(d.getIdField().getValue())).findFirst().orElseThrow();
	}

	@Test
	void findsPagesAndShowsTheResultAsTreeTableAndJson() {
		CollectionPanel panel = CollectionTabs.open(connection, "shop", "people");
		assertEquals(25, panel.getTotalCount());

		panel.setPageSize(10);
		panel.find("{n: {$gte: 5}}", "{n: 1}", "{n: -1}", 2, 15);
		assertEquals("15 documents", panel.getCountText());
		assertEquals(10, panel.getDocuments().size());
		assertEquals(22, panel.getDocuments().get(0).getChild("n").getValue());
		assertNull(panel.getDocuments().get(0).getChild("name"));
		assertFalse(panel.canGoBack());
		assertTrue(panel.canGoNext());

		panel.nextPage();
		assertEquals(5, panel.getDocuments().size());
		assertEquals(12, panel.getDocuments().get(0).getChild("n").getValue());
		assertEquals("Documents 11 to 15", panel.getRangeText());
		assertFalse(panel.canGoNext());
		panel.previousPage();
		assertEquals(0, panel.getPageOffset());

		panel.showView(CollectionPanel.TABLE_VIEW);
		List<String> columns = new ArrayList<>();
		for (TableColumn column : panel.getTableViewer().getTable().getColumns()) {
			columns.add(column.getText());
		}
		assertEquals(List.of("_id", "n"), columns);
		assertEquals(10, panel.getTableViewer().getTable().getItemCount());
		panel.showView(CollectionPanel.JSON_VIEW);
		assertTrue(panel.getJsonText().contains("\"n\": 22"));
	}

	@Test
	void editsFieldsAndArrayElementsInPlace() {
		AppEnvironment.getLicenseManager().setTrial(true);
		CollectionPanel panel = CollectionTabs.open(connection, "shop", "people");

		assertTrue(panel.setValue(byId(panel, 1).getChild("name"), FieldType.STRING, "Bob"));
		assertTrue(panel.setValue(byId(panel, 1).getChild("n"), FieldType.NUMBER_LONG, "7"));
		assertTrue(panel.renameField(byId(panel, 1).getChild("name"), "title"));
		assertTrue(panel.addField(byId(panel, 1), "tags", FieldType.ARRAY, "[1, 2]"));
		assertTrue(panel.addField(byId(panel, 1).getChild("tags"), null, FieldType.NUMBER_INT, "3"));
		ArrayNode tags = (ArrayNode) byId(panel, 1).getChild("tags");
		assertTrue(panel.removeField(tags.get(0)));

		Document stored = people.find(new Document("_id", 1)).first();
		assertEquals(new Document("_id", 1).append("n", 7L).append("title", "Bob").append("tags", List.of(2, 3)), stored);
		assertEquals("Bob", byId(panel, 1).getChild("title").getValue());

		assertTrue(panel.removeField(byId(panel, 1).getChild("title")));
		assertFalse(people.find(new Document("_id", 1)).first().containsKey("title"));
	}

	/**
	 * Records the title of each dialog that opens over the main window and closes it.
	 */
	private static List<String> closeDialogs() {
		List<String> shown = new ArrayList<>();
		Display display = Display.getDefault();
		Shell shell = MainWindow.getShell();
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				if (shell.isDisposed()) {
					return;
				}
				for (Shell dialog : shell.getShells()) {
					shown.add(dialog.getText());
					dialog.close();
				}
				display.timerExec(100, this);
			}
		});
		return shown;
	}

	@Test
	void withoutLicenceAddingAFieldIsRefusedAtTheGate() {
		CollectionPanel panel = CollectionTabs.open(connection, "shop", "people");
		List<String> shown = closeDialogs();
		assertFalse(panel.addField(byId(panel, 1), "extra", FieldType.STRING, "x"));
		assertFalse(people.find(new Document("_id", 1)).first().containsKey("extra"));
		assertEquals(List.of("Feature not available"), shown);
	}

	@Test
	void copiesDocumentsAsJsonCsvAndForExcel() {
		AppEnvironment.getLicenseManager().setTrial(true);
		CollectionPanel panel = CollectionTabs.open(connection, "shop", "people");
		panel.find("{_id: {$lt: 2}}", "", "", 0, 0);

		assertEquals("_id,n,name\r\n0,0,p0\r\n1,1,p1\r\n", panel.copyDocuments(CollectionPanel.CopyFormat.CSV, true));
		Clipboard clipboard = new Clipboard(Display.getDefault());
		assertEquals("_id,n,name\r\n0,0,p0\r\n1,1,p1\r\n", clipboard.getContents(TextTransfer.getInstance()));
		clipboard.dispose();
		assertEquals("0\t0\tp0\r\n1\t1\tp1\r\n", panel.copyDocuments(CollectionPanel.CopyFormat.EXCEL, false));
		assertEquals("{\"_id\": 0, \"n\": 0, \"name\": \"p0\"}\n{\"_id\": 1, \"n\": 1, \"name\": \"p1\"}\n",
				panel.copyDocumentsAsJson(ExportFormat.JSON_MONGOEXPORT));
	}

	@Test
	void findsValuesByTextOrRegex() {
		AppEnvironment.getLicenseManager().setTrial(true);
		CollectionPanel panel = CollectionTabs.open(connection, "shop", "people");

		assertEquals(11, panel.findValue("P1", false, false).size());
		assertEquals(0, panel.findValue("P1", false, true).size());
		List<DocumentField> matches = panel.findValue("^p2\\d$", true, false);
		assertEquals(5, matches.size());
		assertTrue(matches.get(0).hasHighlight());
	}

	@Test
	void followsAReferenceIntoANewTab() {
		AppEnvironment.getLicenseManager().setTrial(true);
		CollectionPanel orders = CollectionTabs.open(connection, "shop", "orders");
		Document2 order = DocumentConverter.convert(new Document("_id", "o1").append("customer", new DBRef("people", 3)));

		CollectionPanel customer = orders.followReference(order.getChild("customer"));
		assertEquals("people", customer.getCollectionName());
		assertEquals(1, customer.getDocuments().size());
		assertEquals(3, customer.getDocuments().get(0).getIdField().getValue());
	}

	@Test
	void aReadOnlyLockStopsChanges() {
		AppEnvironment.getLicenseManager().setTrial(true);
		CollectionPanel panel = CollectionTabs.open(connection, "shop", "people");
		List<String> shown = closeDialogs();

		assertTrue(panel.setReadOnlyLock(true));
		assertFalse(panel.insert("{_id: 100}"));
		assertEquals(25, people.countDocuments());
		assertEquals(List.of("Read-Only"), shown);

		panel.setReadOnlyLock(false);
		assertTrue(panel.insert("{_id: 100}"));
	}

	@Test
	void setsBinaryData() {
		people.updateOne(new Document("_id", 4), new Document("$set", new Document("blob", new Binary(new byte[] { 1, 2 }))));
		CollectionPanel panel = CollectionTabs.open(connection, "shop", "people");

		assertTrue(panel.setBinaryValue(byId(panel, 4).getChild("blob"), 0, new byte[] { 7, 8, 9 }));
		assertEquals(new Binary(new byte[] { 7, 8, 9 }), people.find(new Document("_id", 4)).first().get("blob"));
	}

	@Test
	void insertsEditsRefreshesAndDeletesWholeDocuments() {
		CollectionPanel panel = CollectionTabs.open(connection, "shop", "people");

		assertTrue(panel.insert("{_id: 100, name: 'new'}"));
		assertEquals(26, panel.getTotalCount());

		assertTrue(panel.replaceDocument(byId(panel, 2), "{name: 'replaced', extra: true}"));
		assertEquals(new Document("_id", 2).append("name", "replaced").append("extra", true), people.find(new Document("_id", 2)).first());
		assertEquals("replaced", byId(panel, 2).getChild("name").getValue());

		people.updateOne(new Document("_id", 3), new Document("$set", new Document("name", "elsewhere")));
		panel.refreshDocument(byId(panel, 3));
		assertEquals("elsewhere", byId(panel, 3).getChild("name").getValue());

		assertTrue(panel.deleteDocuments(List.of(byId(panel, 2), byId(panel, 3))));
		assertEquals(24, people.countDocuments());
		assertEquals(24, panel.getTotalCount());
	}

	@Test
	void updatesAndDeletesManyDocumentsByQuery() {
		CollectionPanel panel = CollectionTabs.open(connection, "shop", "people");

		assertEquals(3, panel.updateDocuments("{n: {$lt: 3}}", "{$set: {low: true}}", true, false));
		assertEquals(1, panel.updateDocuments("{low: true}", "{$set: {first: true}}", false, false));
		assertEquals(3, people.countDocuments(new Document("low", true)));
		assertEquals(1, people.countDocuments(new Document("first", true)));

		assertEquals(3, panel.deleteDocuments("{low: true}"));
		assertEquals(22, panel.getTotalCount());
	}
}
