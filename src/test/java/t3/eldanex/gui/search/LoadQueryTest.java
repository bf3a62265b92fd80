package t3.eldanex.gui.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppEnvironment;
import de.bwaldvogel.mongo.MongoServer;
import eldanex.gui.MainWindow;
import stubs.MongoStandIn;
import t3.eldanex.gui.store.QueryStore;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.find.FindQuery;
import t3.utils.settings.AppSettings;

class LoadQueryTest {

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

	private static Tree tree(Composite parent) {
		for (Control child : parent.getChildren()) {
			Tree found = child instanceof Tree ? (Tree) child : child instanceof Composite ? tree((Composite) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void queryMenuLoadsASavedQueryIntoTheSearchTabQueryBar() {
		FindQuery query = new FindQuery("{\"query\": \"{state: 'open'}\", \"skip\": \"0\", \"limit\": \"0\"}");
		query.setName("open orders");
		query.setParentId(QueryStore.getRootFolderId());
		QueryStore.FIND.save(query);
		AppEnvironment.getLicenseManager().setTrial(true);
		SearchTabs.open(window.getMainFolder(), connection, "local", "shop");
		SearchView view = (SearchView) window.getMainFolder().getSelectedDTab().getControl();

		display.asyncExec(() -> {
			Shell dialog = display.getActiveShell();
			Tree tree = tree(dialog);
			TreeItem root = tree.getItem(0);
			root.setExpanded(true);
			tree.setSelection(root.getItem(0));
			tree.notifyListeners(SWT.DefaultSelection, new Event());
		});
		for (MenuItem menu : window.getMenuBar().getItems()) {
			for (MenuItem item : menu.getMenu().getItems()) {
				if (item.getText().startsWith("Load Query...")) {
					item.notifyListeners(SWT.Selection, new Event());
				}
			}
		}
		long end = System.currentTimeMillis() + 10000;
		while (!view.getQueryToolbar().getFilter().contains("open") && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		assertEquals("{state: 'open'}", view.getQueryToolbar().getFilter().trim());
	}
}
