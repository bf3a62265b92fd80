/*
 * Tests the index editor against a MongoServer, with AppSettings pointed at a per-test temporary
 * config directory so saved connections do not leak between tests. connect saves a connection and
 * opens it through a new ConnectionRegistry, then creates an item_1 index on shop.orders. Each
 * test opens the editor, selects item_1 through the tree viewer and drops or hides it. waitFor
 * pumps the SWT event loop until the change appears, and tearDown disposes the view, closes the
 * registry, stops the server and restores the settings.
 */
package t3.eldanex.gui.indexes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.model.Indexes;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.eldanex.mongodb.app.ConnectionRegistry;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.settings.AppSettings;

class IndexManagerViewTest {

	@TempDir
	Path configDir;

	private MongoServer server;
	private ConnectionRegistry registry;
	private EditorSupportBase view;

	@BeforeEach
	void setUp() {
		// The property is set before AppSettings.reset, so settings read afterwards use this
		// test's directory. tearDown clears the property and resets again.
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		// Port 0 lets the server choose a port; connect reads the bound one back through
		// getLocalAddress.
		server = MongoStandIn.start(0);
	}

	@AfterEach
	void tearDown() {
		if (view != null) {
			view.getShell().dispose();
		}
		registry.closeAll();
		// The server is shut down only after the registry has closed its connections.
		server.shutdownNow();
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	private ServerConnection connect() {
		Connection2 saved = new Connection2();
		saved.setName("local");
		saved.setServerAddress(new ServerAddress("127.0.0.1", server.getLocalAddress().getPort()));
		ConnectionManager.getInstance().save(saved);
		registry = new ConnectionRegistry();
		ServerConnection connection = registry.openConnection(saved.getId(), false);
		// The insert creates the collection with a document before the index is built, so the
		// editor lists _id_ and item_1.
		connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
		connection.getDatabase("shop").getCollection("orders").createIndex(Indexes.ascending("item"));
		return connection;
	}

	private List<String> listedNames() {
		// Reads the rendered tree rather than the model: item 0 is the first group, and its
		// children's texts are sorted so the check does not depend on display order.
		TreeItem group = view.getTreeViewer().getTree().getItem(0);
		return List.of(group.getItems()).stream().map(TreeItem::getText).sorted().toList();
	}

	private static void waitFor(BooleanSupplier done) {
		Display display = Display.getDefault();
		// Waits up to ten seconds, dispatching events and sleeping when none are queued. On
		// timeout it returns silently and leaves the following assertion to fail.
		long end = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	@Test
	void listsAndDropsIndexes() {
		view = EditorSupportBase.open(connect(), "shop", "orders");
		assertEquals(List.of("_id_", "item_1"), listedNames());

		view.treeViewer.setSelection(new StructuredSelection(
				view.indexManager.getGroups().get(0).getItems().stream().filter(i -> i.getName().equals("item_1")).findFirst().get()));
		// Confirms that the viewer selection has reached selectedIndex before the drop is issued.
		assertEquals("item_1", view.selectedIndex.getName());
		view.dropSelected();
		// The drop shows up later, so the test waits until only _id_ is left in the tree.
		waitFor(() -> listedNames().size() == 1);

		assertEquals(List.of("_id_"), listedNames());
	}

	@Test
	void hiddenIndexIsListedAsHiddenAfterRefresh() {
		view = EditorSupportBase.open(connect(), "shop", "orders");
		view.treeViewer.setSelection(new StructuredSelection(
				view.indexManager.getGroups().get(0).getItems().stream().filter(i -> i.getName().equals("item_1")).findFirst().get()));
		view.hideSelected();
		// Hiding moves item_1 into a second group. The test waits for two groups, and after
		// refreshIndexes reloads from the server it expects item_1 to be the first item of group
		// 1.
		waitFor(() -> view.indexManager.getGroups().size() == 2);
		view.refreshIndexes();

		assertEquals(2, view.indexManager.getGroups().size());
		assertEquals("item_1", view.indexManager.getGroups().get(1).getItems().get(0).getName());
	}
}
