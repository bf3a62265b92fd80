/*
 * Checks that an index copied in one collection's index editor can be pasted into another
 * collection's editor and keeps its unique option. The test seeds the shop database with its own
 * driver client and then opens the saved connection through the main window. It copies from the
 * orders editor and closes that editor, then pastes into the archive editor. Once the status label
 * reports success, it reads the archive indexes back through the same connection.
 */
package t3.eldanex.gui.indexes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.Indexes;

import eldanex.gui.GuiFixture;
import eldanex.gui.MainWindow;
import t3.utils.connman.Connection2;
import t3.utils.connman.ServerConnection;

class CopyIndexesTest extends GuiFixture {

	@BeforeEach
	void setUp() {
		// Each test gets a new MainWindow on the fixture's display, assigned to the inherited
		// window field that openConnection is then called on.
		window = new MainWindow(display);
	}

	@Test
	void copiedIndexIsPastedIntoAnotherCollection() {
		Connection2 saved = saveConnection();
		// The seeding client connects to the fixture server's bound port. Try-with-resources
		// closes it before the window opens its own connection, and the data is already there when
		// the editors list it.
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
			// An ascending index on item gets the default name item_1, which is the name the final
			// lookup filters on.
			client.getDatabase("shop").getCollection("orders").createIndex(Indexes.ascending("item"), new IndexOptions().unique(true));
			// Inserting a document creates archive, so the paste has an existing collection to
			// target.
			client.getDatabase("shop").getCollection("archive").insertOne(new Document("item", "pen"));
		}
		ServerConnection connection = window.openConnection(saved.getId());

		EditorSupportBase source = EditorSupportBase.open(connection, "shop", "orders");
		// Selects every item of the first group, which also holds _id_; only item_1 is checked
		// afterwards.
		source.treeViewer.setSelection(new StructuredSelection(source.indexManager.getGroups().get(0).getItems()));
		source.copySelected();
		source.getShell().dispose();

		EditorSupportBase target = EditorSupportBase.open(connection, "shop", "archive");
		target.pasteIndexes();
		// The status is read from the editor's third child, which the cast requires to be a
		// CLabel. The lambda re-reads it on each poll.
		CLabelText status = () -> ((org.eclipse.swt.custom.CLabel) target.getChildren()[2]).getText();
		waitFor(() -> "Copied index successfully".equals(status.get()));
		assertEquals("Copied index successfully", status.get());

		List<Document> indexes = connection.getDatabase("shop").getCollection("archive").listIndexes().into(new ArrayList<>());
		// orElseThrow fails the test when no item_1 index reached archive.
		Document copied = indexes.stream().filter(i -> "item_1".equals(i.getString("name"))).findFirst().orElseThrow();
		// With a default of false, an absent unique field counts as not unique, so the test passes
		// only if the option was carried over.
		assertTrue(copied.getBoolean("unique", false));
		target.getShell().dispose();
	}

	/**
	 * A small functional interface lets the same status lambda serve both the wait and the
	 * assertion.
	 */
	private interface CLabelText {
		String get();
	}
}
