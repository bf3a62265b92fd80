package t3.eldanex.gui.profiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppEnvironment;
import de.bwaldvogel.mongo.MongoServer;
import eldanex.gui.MainWindow;
import eldanex.gui.TreeController;
import stubs.MongoStandIn;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.settings.AppSettings;

class QueryProfilerTabTest {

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
	void databaseMenuListsTheFindsTheProfilerRecorded() {
		AppEnvironment.getLicenseManager().setTrial(true);
		connection.getDatabase("shop").runCommand(new Document("profile", 2));
		connection.getDatabase("shop").getCollection("people").find(new Document("name", "Alice")).first();
		TreeController tree = window.getSidePanel().getTreeController();
		tree.reload();
		tree.select(connection, "shop", null);
		for (MenuItem item : tree.getViewer().getTree().getMenu().getItems()) {
			if (item.getText().equals("Query Profiler")) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}
		QueryProfilerTab tab = (QueryProfilerTab) window.getMainFolder().getSelectedDTab().getControl();
		Table groups = tables(tab).get(0);
		long end = System.currentTimeMillis() + 10000;
		while (groups.getItemCount() == 0 && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		assertTrue(tab.profilerToggle.isSelected());
		assertEquals(1, groups.getItemCount());
		assertEquals("shop.people", groups.getItem(0).getText(0));
		assertEquals("query", groups.getItem(0).getText(1));
	}

	private static List<Table> tables(Composite parent) {
		List<Table> tables = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (child instanceof Table) {
				tables.add((Table) child);
			} else if (child instanceof Composite) {
				tables.addAll(tables((Composite) child));
			}
		}
		return tables;
	}
}
