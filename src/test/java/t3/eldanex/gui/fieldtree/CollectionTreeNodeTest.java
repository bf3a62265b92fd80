package t3.eldanex.gui.fieldtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.common.config.system.SystemResources;
import t3.utils.connman.Connection2;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.query.execution.cursor.DocumentCursor;
import t3.utils.settings.AppSettings;

class CollectionTreeNodeTest {

	@TempDir
	Path configDir;

	MongoServer server;
	ServerConnection connection;
	CollectionTreeNode node;

	@BeforeEach
	void setUp() throws Exception {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		server = MongoStandIn.start(0);
		Connection2 config = new Connection2();
		config.setName("local");
		config.setServerAddress(new ServerAddress("127.0.0.1", server.getLocalAddress().getPort()));
		connection = ServerConnection.open(config);
		node = new CollectionTreeNode(UUID.randomUUID(), "shop", "orders");
	}

	@AfterEach
	void tearDown() {
		connection.close();
		server.shutdownNow();
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	private void insert(int count) {
		List<Document> documents = new ArrayList<>();
		IntStream.rangeClosed(1, count).forEach(i -> documents.add(new Document("_id", i)));
		connection.getDatabase("shop").getCollection("orders").insertMany(documents);
	}

	private static List<Object> ids(DocumentCursor cursor) {
		List<Object> ids = new ArrayList<>();
		try (cursor) {
			cursor.forEachRemaining(d -> ids.add(d.get("_id")));
		}
		return ids;
	}

	@Test
	void eachScanModeReadsItsSample() {
		insert(10);
		assertEquals(List.of(1, 2, 3), ids(node.createCursor(connection, FetchMode.FIRST, 3)));
		assertEquals(List.of(1, 2, 3), ids(node.createCursor(connection, FetchMode.QUICK, 3)));
		assertEquals(List.of(10, 9, 8), ids(node.createCursor(connection, FetchMode.LAST, 3)));
		List<Object> random = ids(node.createCursor(connection, FetchMode.RANDOM, 3));
		assertEquals(3, random.size());
		assertTrue(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10).containsAll(random));
		assertEquals(10, ids(node.createCursor(connection, FetchMode.FULL, 3)).size());
	}

	@Test
	void fullScanIsCappedAt1000DocumentsInLimitedMode() {
		insert(1001);
		assertTrue(SystemResources.isLimited());
		assertEquals(1000, ids(node.createAllCursor(connection, true)).size());
	}
}
