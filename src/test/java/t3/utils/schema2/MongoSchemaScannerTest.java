/*
 * Checks the schema scanner against the fixture's server: each test inserts documents into
 * shop.items and starts a scan. The scan's callback completes a future, and the test waits on that
 * future for the finished schema document before inspecting its fields. One test checks per-type
 * counts for a field whose values mix types; the other checks that a shallow scan records no
 * structure inside array items.
 */
package t3.utils.schema2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.document.Document2;
import app.utils.document.DocumentArray;
import app.utils.document.FieldType;
import eldanex.gui.ServerFixture;
import t3.utils.schema.TypeCounts;

class MongoSchemaScannerTest extends ServerFixture {

	@BeforeEach
	void setUp() throws Exception {
		// Opens the fixture's connection before each test so that `connection` is ready for
		// inserts and scans.
		openConnection(standInConnection());
	}

	@Test
	void limitedScanMergesFieldsWithTypeCounts() throws Exception {
		connection.getDatabase("shop").getCollection("items").insertMany(List.of(
				new Document("_id", 1).append("qty", 5).append("tag", new Document("color", "red")),
				new Document("_id", 2).append("qty", "five"),
				new Document("_id", 3).append("qty", 7)));
		// The scanner reports through a callback, so this future hands the schema back to the test
		// thread. The ten-second get fails the test instead of hanging it.
		CompletableFuture<Document2> done = new CompletableFuture<>();

		new MongoSchemaScanner().scanLimited(connection, "shop", "items", 100, false,
				(schema, cancelled) -> done.complete(schema), 100);

		Document2 schema = done.get(10, TimeUnit.SECONDS);
		assertEquals("shop.items", schema.getName());
		// qty is an int in documents 1 and 3 and a string in document 2, so the counts must be 2
		// for NUMBER_INT and 1 for STRING.
		TypeCounts qty = (TypeCounts) ((DocumentArray) schema.getChild("qty")).getOrCreate(TypeCounts.class, TypeCounts::new);
		assertEquals(2L, qty.countsByType.get(FieldType.NUMBER_INT));
		assertEquals(1L, qty.countsByType.get(FieldType.STRING));
		// Only document 1 has tag, and it holds an embedded document, so the merged tag entry must
		// carry that document's children.
		assertFalse(((DocumentArray) schema.getChild("tag")).getChildren().isEmpty());
	}

	@Test
	void shallowScanDoesNotDescendIntoArrayItems() throws Exception {
		connection.getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1).append("list", List.of(new Document("x", 1))));
		CompletableFuture<Document2> done = new CompletableFuture<>();

		new MongoSchemaScanner().scanShallow(connection, "shop", "items", 100, (schema, cancelled) -> done.complete(schema));

		// The array item is a document with field x, yet after a shallow scan the list entry must
		// have no children.
		assertTrue(((DocumentArray) done.get(10, TimeUnit.SECONDS).getChild("list")).getChildren().isEmpty());
	}
}
