package t3.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.WriteConcern;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.eldanex.mongodb.app.ConnectionRegistry;
import t3.utils.connman.server.ServerAddress;
import t3.utils.connman.version.ServerVersion;
import t3.utils.crypto.secret.EncryptedPassword;
import t3.utils.settings.AppSettings;

class ConnectionTest {

	@TempDir
	Path configDir;

	private MongoServer server;

	@BeforeEach
	void setUp() {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, configDir.toString());
		AppSettings.reset();
		server = MongoStandIn.start(0);
	}

	@AfterEach
	void tearDown() {
		server.shutdownNow();
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	private static Connection2 connectionTo(int port) {
		Connection2 connection = new Connection2();
		connection.setName("local");
		connection.setServerAddress(new ServerAddress("127.0.0.1", port));
		return connection;
	}

	@Test
	void opensSavedConnectionAndListsDatabasesAndCollections() {
		Connection2 saved = connectionTo(server.getLocalAddress().getPort());
		ConnectionManager.getInstance().save(saved);
		ConnectionRegistry registry = new ConnectionRegistry();

		// The registry opens the connection by the saved connection's id.
		ServerConnection connection = registry.openConnection(saved.getId(), false);
		try {
			connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
			connection.getDatabase("shop").getCollection("customers").insertOne(new Document("name", "Ann"));

			assertTrue(connection.getDatabaseNames().contains("shop"));
			// Sorted because listing order is not fixed; both collections exist after their first
			// insert.
			assertEquals(List.of("customers", "orders"), connection.getCollectionNames("shop").stream().sorted().toList());
			assertTrue(connection.getServerVersion().isAtLeast(ServerVersion.of(3, 0)));
		} finally {
			// closeAll runs in finally, so the connection is closed even when an assertion fails.
			registry.closeAll();
		}
	}

	@Test
	void connectionToClosedPortFailsWithConnectionException() throws IOException {
		int port;
		// Binding port 0 and then closing the socket yields a port that was just free and now has
		// no listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Connection2 config = connectionTo(port);
		// A timeout of 1 keeps the failing attempt short.
		config.setConnectTimeout(1);

		ConnectionException e = assertThrows(ConnectionException.class, () -> ServerConnection.open(config));
		assertTrue(e.getMessage().contains("127.0.0.1:" + port), e.getMessage());
	}

	@Test
	void savedConnectionSurvivesRestart() {
		// Nothing connects to 27017 in this test; it only saves and reloads settings.
		Connection2 saved = connectionTo(27017);
		saved.setAuthMechanism(AuthMechanism.SCRAM_SHA_256);
		saved.setUserName("ann");
		saved.setPassword(EncryptedPassword.of("s3cret"));
		saved.setWriteConcern(WriteConcern.MAJORITY.withJournal(true));
		ConnectionManager.getInstance().save(saved);

		// A separate ConnectionManager over configDir, so the values must come from what save
		// wrote there.
		Connection2 restored = new ConnectionManager(configDir.toFile()).getConnection(saved.getId());

		assertEquals("local", restored.getName());
		// The single ServerAddress comes back as one "host:port" string.
		assertEquals(List.of("127.0.0.1:27017"), restored.getHosts());
		assertEquals(AuthMechanism.SCRAM_SHA_256, restored.getAuthMechanism());
		assertEquals("s3cret", restored.getPassword().decrypt());
		assertEquals(WriteConcern.MAJORITY.withJournal(true), restored.getWriteConcern());
	}
}
