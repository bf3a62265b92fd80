package t3.utils.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;

import org.bson.Document;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppEnvironment;
import de.bwaldvogel.mongo.MongoServer;
import eldanex.gui.MainWindow;
import stubs.MongoStandIn;
import t3.eldanex.gui.search.SearchTabs;
import t3.eldanex.gui.search.SearchView;
import t3.eldanex.gui.sqltab.SqlQueryTab;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.settings.AppSettings;
import t3.utils.tabfolder.support.DockManager;
import t3.utils.tabfolder.support.DockTabItem;

class TabsRestoreTest {

	@TempDir
	Path configDir;

	private final Display display = Display.getDefault();
	private final MongoServer server = MongoStandIn.start(0);

	@AfterEach
	void tearDown() {
		for (Shell shell : display.getShells()) {
			shell.dispose();
		}
		server.shutdownNow();
		AppEnvironment.getLicenseManager().deactivate();
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	@Test
	void searchAndSqlTabsComeBackOnTheirDatabaseAfterQuitAndStart() {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		AppEnvironment.getLicenseManager().setTrial(true);
		MainWindow window = new MainWindow(display);
		window.open();
		Connection2 saved = new Connection2();
		saved.setName("local");
		saved.setServerAddress(new ServerAddress("127.0.0.1", server.getLocalAddress().getPort()));
		ConnectionManager.getInstance().save(saved);
		ServerConnection connection = window.openConnection(saved.getId());
		connection.getDatabase("shop").getCollection("people").insertOne(new Document("name", "Ann"));
		SearchTabs.open(window.getMainFolder(), connection, "local", "shop");
		window.refreshAll();
		window.getSidePanel().getTreeController().select(connection, "shop", null);
		findEditor(window.openSqlQuery()).setText("select name from people");
		pump();

		MainWindow.getShell().close();
		DockManager.disposeAllShells();
		pump();
		AppSettings.reset();
		window = new MainWindow(display);
		window.open();
		pump();

		DockTabItem search = window.findTab(t -> t.getTabControl() instanceof SearchView);
		assertNotNull(search);
		assertEquals("shop", ((SearchView) search.getTabControl()).saveState().get("database"));
		assertEquals(saved.getId(), ((SearchView) search.getTabControl()).getConnection().getId());
		DockTabItem sql = window.findTab(t -> t.getTabControl() instanceof SqlQueryTab);
		assertEquals("select name from people", findEditor((SqlQueryTab) sql.getTabControl()).getText());
		assertEquals("shop", ((SqlQueryTab) sql.getTabControl()).getDatabaseName());
	}

	private static StyledText findEditor(Composite parent) {
		for (Control child : parent.getChildren()) {
			StyledText found = child instanceof StyledText && ((StyledText) child).getEditable() ? (StyledText) child
					: child instanceof Composite ? findEditor((Composite) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void pump() {
		for (int i = 0; i < 5; i++)
			while (display.readAndDispatch())
				;
	}
}
