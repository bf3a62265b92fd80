package t3.utils.schema2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import app.utils.document.Document2;
import app.utils.document.DocumentArray;
import app.utils.document.FieldType;
import stubs.MongoStandIn;
import t3.utils.connman.Connection2;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.schema.TypeCounts;
import t3.utils.settings.AppSettings;

class MongoSchemaScannerTest {

	@TempDir
	Path configDir;

	private MongoServer server;
	private ServerConnection connection;

	@BeforeEach
	void setUp() throws Exception {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		server = MongoStandIn.start(0);
		Connection2 config = new Connection2();
		config.setName("local");
		config.setServerAddress(new ServerAddress("127.0.0.1", server.getLocalAddress().getPort()));
		connection = ServerConnection.open(config);
	}

	@AfterEach
	void tearDown() {
		connection.close();
		server.shutdownNow();
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	@Test
	void limitedScanMergesFieldsWithTypeCounts() throws Exception {
		connection.getDatabase("shop").getCollection("items").insertMany(List.of(
				new Document("_id", 1).append("qty", 5).append("tag", new Document("color", "red")),
				new Document("_id", 2).append("qty", "five"),
				new Document("_id", 3).append("qty", 7)));
		CompletableFuture<Document2> done = new CompletableFuture<>();

		new MongoSchemaScanner().scanLimited(connection, "shop", "items", 100, false,
				(schema, cancelled) -> done.complete(schema), 100);

		Document2 schema = done.get(10, TimeUnit.SECONDS);
		assertEquals("shop.items", schema.getName());
		TypeCounts qty = (TypeCounts) ((DocumentArray) schema.getChild("qty")).getOrCreate(TypeCounts.class, TypeCounts::new);
		assertEquals(2L, qty.countsByType.get(FieldType.NUMBER_INT));
		assertEquals(1L, qty.countsByType.get(FieldType.STRING));
		assertFalse(((DocumentArray) schema.getChild("tag")).getChildren().isEmpty());
	}
}
