package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.eldanex.gui.input.IntelliShellTab;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.server.ServerAddress;
import t3.utils.settings.AppSettings;

class ToolsMenuTest {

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
		Connection2 config = new Connection2();
		config.setName("local");
		config.setServerAddress(new ServerAddress("127.0.0.1", server.getLocalAddress().getPort()));
		ConnectionManager.getInstance().save(config);
		window.openConnection(config.getId());
	}

	@AfterEach
	void tearDown() {
		window.getMainFolder().dispose();
		MainWindow.getShell().dispose();
		server.shutdownNow();
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	@Test
	void toolsMenuIsBuiltWhenShownAndOpensAnIntelliShellOnTheSelectedConnection() {
		Menu tools = null;
		for (MenuItem item : window.getMenuBar().getItems()) {
			if (item.getText().equals("&Tools")) {
				tools = item.getMenu();
			}
		}
		assertNotNull(tools);
		tools.notifyListeners(SWT.Show, null);
		assertEquals(10, tools.getItemCount());
		tools.getItem(0).notifyListeners(SWT.Selection, null);
		assertNotNull(window.findTab(tab -> tab.getTabControl() instanceof IntelliShellTab));
		tools.notifyListeners(SWT.Hide, null);
		assertEquals(0, tools.getItemCount());
	}
}
