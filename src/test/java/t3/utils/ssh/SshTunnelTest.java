package t3.utils.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Path;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.utils.connman.Connection2;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.crypto.secret.EncryptedPassword;
import t3.utils.settings.AppSettings;

class SshTunnelTest {

	@TempDir
	Path dir;

	private SshServer sshd;
	private MongoServer mongo;

	@BeforeEach
	void setUp() throws IOException {
		System.setProperty(AppSettings.CONFIG_DIR_PROPERTY, dir.toString());
		AppSettings.reset();
		mongo = MongoStandIn.start(0);
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(dir.resolve("host.ser")));
		sshd.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "secret".equals(password));
		sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		sshd.start();
	}

	@AfterEach
	void tearDown() throws IOException {
		sshd.stop(true);
		mongo.shutdownNow();
		System.clearProperty(AppSettings.CONFIG_DIR_PROPERTY);
		AppSettings.reset();
	}

	@Test
	void sharedTunnelCarriesTheConnectionAndClosesWithLastOwner() throws Exception {
		Connection2 connection = new Connection2();
		connection.setServerAddress(new ServerAddress("127.0.0.1", mongo.getLocalAddress().getPort()));
		connection.setSshEnabled(true);
		SshCredentialContainer settings = connection.getSshSettings();
		settings.setServerDescription(new ServerAddress("127.0.0.1", sshd.getPort()));
		settings.setUsername("tester");
		settings.setSshPassword(EncryptedPassword.of("secret"));
		Object shell = new Object();

		SshTunnel tunnel = SshTunnel.open(settings);
		ProxyTunnel proxy = tunnel.acquire(shell);
		ServerConnection driver = ServerConnection.open(connection);
		assertEquals(2, tunnel.getOwnerCount());
		driver.getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1));
		assertTrue(driver.getDatabaseNames().contains("shop"));

		tunnel.release(shell);
		new Socket("127.0.0.1", proxy.getLocalPort()).close();
		driver.close();
		assertThrows(IOException.class, () -> new Socket("127.0.0.1", proxy.getLocalPort()).close());
	}
}
