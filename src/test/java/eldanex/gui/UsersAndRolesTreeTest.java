package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import eldanex.gui.ConnectionTreeContentProvider.Kind;
import eldanex.gui.ConnectionTreeContentProvider.Node;
import stubs.MongoStandIn;
import t3.utils.connman.Connection2;
import t3.utils.connman.ServerConnection;
import t3.utils.connman.server.ServerAddress;
import t3.utils.settings.AppSettings;

class UsersAndRolesTreeTest {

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

	private static Node child(ConnectionTreeContentProvider tree, Object parent, Kind kind) {
		return Arrays.stream(tree.getChildren(parent)).map(Node.class::cast).filter(n -> n.kind == kind).findFirst().orElseThrow();
	}

	private static List<String> names(ConnectionTreeContentProvider tree, Node folder) {
		return Arrays.stream(tree.getChildren(folder)).map(n -> ((Node) n).name).toList();
	}

	@Test
	void treeListsUsersAndRolesOfDatabase() {
		var shop = connection.getDatabase("shop");
		shop.getCollection("orders").insertOne(new Document("item", "pen"));
		shop.runCommand(new Document("createRole", "auditor").append("privileges", List.of()).append("roles", List.of()));
		shop.runCommand(new Document("createUser", "ann").append("pwd", "pw").append("roles", List.of("auditor")));
		shop.runCommand(new Document("createUser", "bob").append("pwd", "pw").append("roles", List.of()));
		shop.runCommand(new Document("dropUser", "bob"));

		ConnectionTreeContentProvider tree = new ConnectionTreeContentProvider();
		Node database = child(tree, connection, Kind.DATABASE);

		assertEquals(List.of("ann"), names(tree, child(tree, database, Kind.USERS)));
		assertEquals(List.of("auditor"), names(tree, child(tree, database, Kind.ROLES)));
	}
}
