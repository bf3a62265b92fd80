package t3.eldanex.gui.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppEnvironment;
import app.utils.SearchResult;
import de.bwaldvogel.mongo.MongoServer;
import eldanex.gui.MainWindow;
import eldanex.gui.TreeController;
import stubs.MongoStandIn;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.settings.AppSettings;
import utils.docsview.CollectionResultsView;

class SearchViewTest {

	@TempDir
	Path configDir;

	private final Display display = Display.getDefault();
	private MongoServer server;
	private MainWindow window;
	private ServerConnection connection;

	@BeforeEach
	void setUp() {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		server = MongoStandIn.start(0);
		window = new MainWindow(display);
		window.open();
		Connection2 config = new Connection2();
		config.setName("local");
		config.setServerAddress(new ServerAddress("127.0.0.1", server.getLocalAddress().getPort()));
		ConnectionManager.getInstance().save(config);
		connection = window.openConnection(config.getId());
		connection.getDatabase("shop").getCollection("people").insertOne(new Document("_id", 1).append("name", "Alice"));
		connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 2).append("buyer", "alice b."));
		connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 3).append("buyer", "Bob"));
	}

	@AfterEach
	void tearDown() {
		AppEnvironment.getLicenseManager().deactivate();
		window.getMainFolder().dispose();
		MainWindow.getShell().dispose();
		server.shutdownNow();
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	@Test
	void treeMenuSearchesEveryCollectionOfTheDatabaseForTheValue() {
		AppEnvironment.getLicenseManager().setTrial(true);
		TreeController tree = window.getSidePanel().getTreeController();
		tree.reload();
		tree.select(connection, "shop", null);
		for (MenuItem item : tree.getViewer().getTree().getMenu().getItems()) {
			if (item.getText().equals("Search Values...")) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
		SearchView view = (SearchView) window.getMainFolder().getSelectedDTab().getControl();
		view.searchText.setText("alice");
		view.search();
		long end = System.currentTimeMillis() + 10000;
		while (view.resultsViewer.getTable().getItemCount() < 2 && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		assertEquals(2, view.resultsViewer.getTable().getItemCount());
		SearchResult first = (SearchResult) view.resultsViewer.getTable().getItem(0).getData();
		assertEquals("shop", first.getDatabase());
		assertTrue(first.getCollection().equals("people") || first.getCollection().equals("orders"));

		view.resultsViewer.getTable().setSelection(first.getCollection().equals("people") ? 0 : 1);
		for (Control child : view.getChildren()[view.getChildren().length - 1] instanceof Composite
				? ((Composite) view.getChildren()[view.getChildren().length - 1]).getChildren() : new Control[0]) {
			if (child instanceof Button && "Open in collection tab".equals(((Button) child).getText())) {
				child.notifyListeners(SWT.Selection, new Event());
			}
		}
		CollectionResultsView tab = (CollectionResultsView) window.getMainFolder().getSelectedDTab().getControl();
		end = System.currentTimeMillis() + 10000;
		while ((tab.isBusy() || tab.getDocuments().size() != 1) && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		assertEquals("Alice", tab.getDocuments().get(0).getChild("name").getValue());
	}
}
