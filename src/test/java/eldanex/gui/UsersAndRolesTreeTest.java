package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.utils.tree.CollectionRef;
import t3.utils.tree.MongoCollection2;
import t3.utils.tree.TreeNode;
import t3.utils.tree.folder.CollectionsFolder;
import t3.utils.tree.folder.RolesFolder;
import t3.utils.tree.folder.StreamsFolder;
import t3.utils.tree.folder.UsersFolder;

class UsersAndRolesTreeTest extends ServerFixture {

	@BeforeEach
	void setUp() throws Exception {
		openConnection(standInConnection());
	}

	/**
	 * Returns the first child of the given type; orElseThrow fails the test with
	 * NoSuchElementException when there is none.
	 */
	private static <T> T child(ConnectionTreeContentProvider tree, Object parent, Class<T> type) {
		return Arrays.stream(tree.getChildren(parent)).filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
	}

	private static List<String> names(ConnectionTreeContentProvider tree, Object folder) {
		// Each child is cast to TreeNode, so a child of any other type fails with
		// ClassCastException.
		return Arrays.stream(tree.getChildren(folder)).map(n -> ((TreeNode) n).getName()).toList();
	}

	@Test
	void treeListsUsersAndRolesOfDatabase() {
		var shop = connection.getDatabase("shop");
		shop.getCollection("orders").insertOne(new Document("item", "pen"));
		shop.runCommand(new Document("createRole", "auditor").append("privileges", List.of()).append("roles", List.of()));
		shop.runCommand(new Document("createUser", "ann").append("pwd", "pw").append("roles", List.of("auditor")));
		shop.runCommand(new Document("createUser", "bob").append("pwd", "pw").append("roles", List.of()));
		// Bob is created and then dropped, so the users folder must list only users still present.
		shop.runCommand(new Document("dropUser", "bob"));

		ConnectionTreeContentProvider tree = new ConnectionTreeContentProvider();
		MongoCollection2 database = child(tree, tree.getNode(connection), MongoCollection2.class);

		assertEquals(List.of("ann"), names(tree, child(tree, database, UsersFolder.class)));
		assertEquals(List.of("auditor"), names(tree, child(tree, database, RolesFolder.class)));
	}

	@Test
	void treeListsBucketsAndACollectionsIndexesReadAgainAfterRefresh() {
		var shop = connection.getDatabase("shop");
		// A files and a chunks collection under the common prefix fs make the streams folder list
		// one bucket named fs.
		shop.getCollection("fs.files").insertOne(new Document("_id", 1));
		shop.getCollection("fs.chunks").insertOne(new Document("_id", 1));
		shop.getCollection("orders").createIndex(new Document("item", 1));

		ConnectionTreeContentProvider tree = new ConnectionTreeContentProvider();
		MongoCollection2 database = child(tree, tree.getNode(connection), MongoCollection2.class);
		CollectionRef orders = Arrays.stream(tree.getChildren(child(tree, database, CollectionsFolder.class)))
				.map(CollectionRef.class::cast).filter(c -> c.getName().equals("orders")).findFirst().orElseThrow();

		assertEquals(List.of("fs"), names(tree, child(tree, database, StreamsFolder.class)));
		assertEquals(List.of("orders._id_", "orders.item_1"), names(tree, orders));
		// The second index node reports a parent equal to the collection node it was read from.
		assertEquals(orders, tree.getParent(tree.getChildren(orders)[1]));

		shop.getCollection("orders").dropIndex("item_1");
		// The dropped index still shows: the provider keeps the children it has read until
		// invalidate is called for that node.
		assertEquals(List.of("orders._id_", "orders.item_1"), names(tree, orders));
		tree.invalidate(orders);
		assertEquals(List.of("orders._id_"), names(tree, orders));
	}
}
