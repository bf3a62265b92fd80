package t3.eldanex.gui.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import eldanex.gui.MainWindow;
import eldanex.gui.TreeController;
import stubs.MongoStandIn;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.settings.AppSettings;

class AddCollectionTest {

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
		connection.getDatabase("shop").getCollection("people").insertOne(new Document("_id", 1));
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
	void treeMenuCreatesCappedCollection() {
		TreeController tree = window.getSidePanel().getTreeController();
		tree.reload();
		tree.select(connection, "shop", null);
		display.timerExec(500, () -> {
			Shell dialog = display.getActiveShell();
			((Text) after(dialog, "Collection Name:")).setText("log");
			Button capped = button(dialog, "Create capped collection");
			capped.setSelection(true);
			capped.notifyListeners(SWT.Selection, new Event());
			((Text) after(dialog, "Maximum size in bytes:")).setText("4096");
			button(dialog, "Create").notifyListeners(SWT.Selection, new Event());
		});
		for (MenuItem item : tree.getViewer().getTree().getMenu().getItems()) {
			if (item.getText().equals("Add Collection...")) {
				item.notifyListeners(SWT.Selection, new Event());
			}
		}

		Document options = null;
		for (Document info : connection.getDatabase("shop").listCollections()) {
			if ("log".equals(info.getString("name"))) {
				options = info.get("options", Document.class);
			}
		}
		assertEquals(Boolean.TRUE, options.get("capped"));
		assertEquals(4096L, ((Number) options.get("size")).longValue());
	}

	private static Button button(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && text.equals(((Button) child).getText())) {
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button found = button((Composite) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The control that follows the label with the text.
	 */
	private static Control after(Composite parent, String label) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Label && label.equals(((Label) children[i]).getText())) {
				return children[i + 1];
			}
			if (children[i] instanceof Composite) {
				Control found = after((Composite) children[i], label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
