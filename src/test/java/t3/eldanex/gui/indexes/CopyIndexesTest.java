package t3.eldanex.gui.indexes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.Indexes;

import de.bwaldvogel.mongo.MongoServer;
import eldanex.gui.MainWindow;
import stubs.MongoStandIn;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.settings.AppSettings;

class CopyIndexesTest {

	@TempDir
	Path configDir;

	private MongoServer server;
	private MainWindow window;

	@BeforeEach
	void setUp() {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		server = MongoStandIn.start(0);
		window = new MainWindow(Display.getDefault());
	}

	@AfterEach
	void tearDown() {
		MainWindow.getShell().dispose();
		server.shutdownNow();
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	private static void waitFor(BooleanSupplier done) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	@Test
	void copiedIndexIsPastedIntoAnotherCollection() {
		Connection2 saved = new Connection2();
		saved.setName("local");
		saved.setServerAddress(new ServerAddress("127.0.0.1", server.getLocalAddress().getPort()));
		ConnectionManager.getInstance().save(saved);
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
			client.getDatabase("shop").getCollection("orders").createIndex(Indexes.ascending("item"), new IndexOptions().unique(true));
			client.getDatabase("shop").getCollection("archive").insertOne(new Document("item", "pen"));
		}
		ServerConnection connection = window.openConnection(saved.getId());

		EditorSupportBase source = EditorSupportBase.open(connection, "shop", "orders");
		source.treeViewer.setSelection(new StructuredSelection(source.indexManager.getGroups().get(0).getItems()));
		source.copySelected();
		source.getShell().dispose();

		EditorSupportBase target = EditorSupportBase.open(connection, "shop", "archive");
		target.pasteIndexes();
		CLabelText status = () -> ((org.eclipse.swt.custom.CLabel) target.getChildren()[2]).getText();
		waitFor(() -> "Copied index successfully".equals(status.get()));
		assertEquals("Copied index successfully", status.get());

		List<Document> indexes = connection.getDatabase("shop").getCollection("archive").listIndexes().into(new ArrayList<>());
		Document copied = indexes.stream().filter(i -> "item_1".equals(i.getString("name"))).findFirst().orElseThrow();
		assertTrue(copied.getBoolean("unique", false));
		target.getShell().dispose();
	}

	private interface CLabelText {
		String get();
	}
}
