package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.settings.AppSettings;

class FieldTreeMenuTest
{
	@TempDir
	Path configDir;

	private final Display display = Display.getDefault();
	private MongoServer server;

	@BeforeEach
	void setUp()
	{
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		server = MongoStandIn.start(0);
	}

	@AfterEach
	void tearDown()
	{
		for (Shell shell : display.getShells())
		{
			shell.dispose();
		}
		server.shutdownNow();
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	@Test
	void collectionMenuOpensTheFieldTreeOfTheSelectedCollection()
	{
		Connection2 saved = new Connection2();
		saved.setName("local");
		saved.setServerAddress(new ServerAddress("127.0.0.1", server.getLocalAddress().getPort()));
		ConnectionManager.getInstance().save(saved);
		MainWindow window = new MainWindow(display);
		window.open();
		ServerConnection connection = window.openConnection(saved.getId());
		connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
		TreeController tree = window.getSidePanel().getTreeController();
		tree.reload();
		tree.select(connection, "shop", "orders");

		List<String> titles = new ArrayList<>();
		display.asyncExec(() -> {
			Shell dialog = display.getActiveShell();
			titles.add(dialog.getText());
			dialog.close();
		});
		fieldTreeItem(window).notifyListeners(SWT.Selection, new Event());
		assertEquals(1, titles.size());
		assertEquals(true, titles.get(0).startsWith("Field tree - "));
		assertEquals(true, titles.get(0).contains("orders"));
	}

	private static MenuItem fieldTreeItem(MainWindow window)
	{
		for (MenuItem top : window.getMenuBar().getItems())
		{
			if (top.getText().replace("&", "").equals("Collection"))
			{
				for (MenuItem sub : top.getMenu().getItems())
				{
					if (sub.getText().startsWith("Field Tree"))
					{
						return sub;
					}
				}
			}
		}
		throw new AssertionError("No Collection > Field Tree item");
	}
}
