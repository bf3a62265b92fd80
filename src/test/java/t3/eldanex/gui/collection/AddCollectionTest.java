package t3.eldanex.gui.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;

import org.bson.Document;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.connman.Connection2;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.settings.AppSettings;

class AddCollectionTest {

	@TempDir
	Path configDir;

	private MongoServer server;
	private ServerConnection connection;
	private Shell shell;

	@BeforeEach
	void setUp() throws Exception {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		server = MongoStandIn.start(0);
		Connection2 config = new Connection2();
		config.setName("local");
		config.setServerAddress(new ServerAddress("127.0.0.1", server.getLocalAddress().getPort()));
		connection = ServerConnection.open(config);
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
		connection.close();
		server.shutdownNow();
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = AddCollectionDialog.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	void createsCappedCollectionFromDialogInput() throws Exception {
		AddCollectionDialog dialog = new AddCollectionDialog(shell, connection, "shop");
		dialog.setBlockOnOpen(false);
		dialog.open();
		((Text) field(dialog, "nameText")).setText("log");
		((Button) field(dialog, "defaultButton")).setSelection(false);
		((Button) field(dialog, "cappedButton")).setSelection(true);
		((Text) field(dialog, "maxSizeText")).setEnabled(true);
		((Text) field(dialog, "maxSizeText")).setText("4096");
		dialog.okPressed();

		assertTrue(dialog.isCapped());
		AddCollection.create(connection, "shop", dialog);

		assertTrue(connection.getCollectionNames("shop").contains("log"));
		Document info = connection.getDatabase("shop").listCollections().filter(new Document("name", "log")).first();
		assertEquals(Boolean.TRUE, info.get("options", Document.class).get("capped"));
	}
}
