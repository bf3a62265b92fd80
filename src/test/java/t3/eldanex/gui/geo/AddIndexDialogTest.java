package t3.eldanex.gui.geo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.eldanex.mongodb.app.ConnectionRegistry;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.settings.AppSettings;

class AddIndexDialogTest {

	@TempDir
	Path configDir;

	private MongoServer server;
	private ConnectionRegistry registry;
	private Shell shell;

	@BeforeEach
	void setUp() {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		server = MongoStandIn.start(0);
		shell = new Shell(Display.getDefault());
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
		registry.closeAll();
		server.shutdownNow();
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	/**
	 * Collects every descendant of the given type, depth first in child order, so index 0 is the
	 * first such control in the dialog.
	 */
	private static List<Control> all(Composite parent, Class<?> type) {
		List<Control> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(child);
			}
			if (child instanceof Composite) {
				found.addAll(all((Composite) child, type));
			}
		}
		return found;
	}

	@Test
	void createsTheIndexBuiltFromAPickedField() {
		Connection2 saved = new Connection2();
		saved.setName("local");
		saved.setServerAddress(new ServerAddress("127.0.0.1", server.getLocalAddress().getPort()));
		ConnectionManager.getInstance().save(saved);
		registry = new ConnectionRegistry();
		ServerConnection connection = registry.openConnection(saved.getId(), false);
		connection.getDatabase("shop").getCollection("orders").insertOne(new Document("sku", "pen").append("qty", 3));

		ExportOptionsPage dialog = new ExportOptionsPage(shell, connection, "shop", "orders");
		dialog.setBlockOnOpen(false);
		dialog.open();
		Table fields = (Table) all(dialog.getShell(), Table.class).get(0);
		// sku is expected in row 1, which is the row picked as the key.
		assertEquals("sku", fields.getItem(1).getText());
		fields.setSelection(1);
		dialog.addKey();
		((Text) all(dialog.getShell(), Text.class).get(0)).setText("by_sku");
		// The checkbox is picked out by the SWT.CHECK style bit and its label.
		all(dialog.getShell(), Button.class).stream().map(Button.class::cast)
				.filter(b -> (b.getStyle() & SWT.CHECK) != 0 && b.getText().equals("Unique")).findFirst().get().setSelection(true);
		dialog.okPressed();

		Document index = connection.getDatabase("shop").getCollection("orders").listIndexes().into(new ArrayList<>()).stream()
				.filter(i -> "by_sku".equals(i.getString("name"))).findFirst().orElseThrow();
		// A key value of 1 is an ascending single-field index on sku.
		assertEquals(new Document("sku", 1), index.get("key", Document.class));
		assertTrue(index.getBoolean("unique", false));
	}
}
