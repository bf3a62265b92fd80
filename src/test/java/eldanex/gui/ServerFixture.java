package eldanex.gui;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;

/**
 * Each test runs on a config dir of its own against a stand-in server of its own, stopped afterwards with the
 * connection {@link #openConnection()} opened.
 */
public abstract class ServerFixture extends ConfigFixture {

	protected MongoServer server;
	protected ServerConnection connection;
	private ServerConnection opened;

	@BeforeEach
	protected void startServer() {
		server = MongoStandIn.start(0);
	}

	@AfterEach
	protected void stopServer() {
		// Only the connection opened by openConnection is closed here; the server is stopped after
		// it.
		if (opened != null) {
			opened.close();
		}
		server.shutdownNow();
	}

	/**
	 * A connection "local" to the stand-in server.
	 */
	protected Connection2 standInConnection() {
		Connection2 config = new Connection2();
		config.setName("local");
		config.setServerAddress(new ServerAddress("127.0.0.1", server.getLocalAddress().getPort()));
		return config;
	}

	/**
	 * Saves a connection "local" to the stand-in server.
	 */
	protected Connection2 saveConnection() {
		Connection2 saved = standInConnection();
		ConnectionManager.getInstance().save(saved);
		return saved;
	}

	/**
	 * Opens the connection to the stand-in server, without a window.
	 */
	protected ServerConnection openConnection(Connection2 config) throws Exception {
		// Kept in opened too, so stopServer closes it even if the test overwrites connection.
		connection = opened = ServerConnection.open(config);
		return connection;
	}
}
