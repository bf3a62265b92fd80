/*
 * Tests restoring documents from the history store kept for items. Each test seeds one live
 * document (_id 1, qty 9) and three recorded before-images: two for _id 1 (qty 5, then 9) and one
 * for _id 2 (qty 3). The second and third id sets passed to insert pick ids to insert only where
 * free and ids to insert as new documents. The returned future yields the number of documents
 * written.
 */
package t3.history.restore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

import app.compare.config.CollectionConfig;
import app.secure.store.SecureCollections;
import eldanex.gui.ServerFixture;
import t3.sync.options.ActionType;
import t3.sync.tracking.DocumentId;
import t3.sync.tracking.IdCollector;

class DocumentInserterTest extends ServerFixture {

	private MongoCollection<Document> items;
	private DocumentInserter inserter;

	@BeforeEach
	void setUp() throws Exception {
		openConnection(standInConnection());
		items = connection.getDatabase("shop").getCollection("items");
		items.insertOne(new Document("_id", 1).append("qty", 9));
		// The _id 1 entries are inserted qty 5 first and qty 9 second; the restore-all test
		// expects 5, the earliest.
		connection.getDatabase("shop").getCollection(SecureCollections.storeName("items")).insertMany(List.of(
				new Document("documentId", 1).append("before", new Document("_id", 1).append("qty", 5)),
				new Document("documentId", 1).append("before", new Document("_id", 1).append("qty", 9)),
				new Document("documentId", 2).append("before", new Document("_id", 2).append("qty", 3))));
		// The progress callback ignores its done and total counts.
		inserter = new DocumentInserter((done, total) -> { }, connection, "ann");
	}

	private static IdCollector ids(int... values) {
		IdCollector ids = IdCollector.create();
		for (int v : values) {
			ids.add(DocumentId.of(v));
		}
		return ids;
	}

	/**
	 * Restores into shop.items with "{}" for both string settings and waits at most 10 seconds for
	 * the written count.
	 */
	private int restore(IdCollector overwrite, IdCollector insert, IdCollector asNew) throws Exception {
		CollectionConfig coll = new CollectionConfig(connection.getId(), "shop", "items", "{}", "{}");
		return inserter.insert(coll, overwrite, insert, asNew, null, ActionType.Update).get(10, TimeUnit.SECONDS);
	}

	@Test
	void restoreAllWritesEarliestRecordedState() throws Exception {
		// With all three sets empty, both recorded ids are restored: _id 1 goes back from 9 to 5
		// and _id 2 is recreated with qty 3, giving a count of 2.
		assertEquals(2, restore(IdCollector.empty(), IdCollector.empty(), IdCollector.empty()));

		assertEquals(5, items.find(new Document("_id", 1)).first().get("qty"));
		assertEquals(3, items.find(new Document("_id", 2)).first().get("qty"));
	}

	@Test
	void skipConflictsInsertsOnlyFreeIdsAndInsertAsNewKeepsBoth() throws Exception {
		// With 1 and 2 listed as insert-only, only _id 2 is written, since _id 1 already exists;
		// the live qty 9 stays.
		assertEquals(1, restore(IdCollector.empty(), ids(1, 2), IdCollector.empty()));
		assertEquals(9, items.find(new Document("_id", 1)).first().get("qty"));

		// Inserting _id 1 as new adds a second document beside the live one, so two documents now
		// have qty 5 or 9.
		assertEquals(1, restore(IdCollector.empty(), IdCollector.empty(), ids(1)));
		assertEquals(2, items.countDocuments(new Document("qty", new Document("$in", List.of(5, 9)))));
	}
}
