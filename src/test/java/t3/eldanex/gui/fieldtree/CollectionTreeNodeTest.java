package t3.eldanex.gui.fieldtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import eldanex.gui.ServerFixture;
import t3.common.config.system.SystemResources;
import t3.utils.query.execution.cursor.DocumentCursor;

class CollectionTreeNodeTest extends ServerFixture {

	CollectionTreeNode node;

	@BeforeEach
	void setUp() throws Exception {
		openConnection(standInConnection());
		node = new CollectionTreeNode(UUID.randomUUID(), "shop", "orders");
	}

	/**
	 * rangeClosed makes the ids inclusive, so insert(10) stores ids 1 to 10 in that order.
	 */
	private void insert(int count) {
		List<Document> documents = new ArrayList<>();
		IntStream.rangeClosed(1, count).forEach(i -> documents.add(new Document("_id", i)));
		connection.getDatabase("shop").getCollection("orders").insertMany(documents);
	}

	private static List<Object> ids(DocumentCursor cursor) {
		List<Object> ids = new ArrayList<>();
		// try-with-resources closes the cursor once it is drained.
		try (cursor) {
			cursor.forEachRemaining(d -> ids.add(d.get("_id")));
		}
		return ids;
	}

	@Test
	void eachScanModeReadsItsSample() {
		insert(10);
		// With 10 documents and a size of 3, FIRST and QUICK read ids 1 to 3, and LAST reads 10,
		// 9, 8. RANDOM reads three of the ten ids, while FULL ignores the size and reads all ten.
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
		// The guard makes sure limited mode is on, so 1001 documents exceed the 1000 cap by one.
		assertTrue(SystemResources.isLimited());
		assertEquals(1000, ids(node.createAllCursor(connection, true)).size());
	}
}
