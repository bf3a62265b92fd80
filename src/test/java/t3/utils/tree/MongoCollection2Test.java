/*
 * Creates a shop database on a test server with a plain collection, GridFS-style collections and a
 * capped collection, then checks what the navigator's database node builds from it. One test
 * refreshes the node and checks names, paths, bucket pairing and where history nodes appear. The
 * other checks that reloading yields new collection objects that still equal the old ones and keep
 * their alias.
 */
package t3.utils.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.CreateCollectionOptions;

import eldanex.gui.ServerFixture;
import t3.history.config.HistoryUtils;
import t3.utils.settings.AppSettings;

/**
 * The navigator node model read from a server: a database node's folders, its collections and GridFS buckets, and
 * what a collection node offers.
 */
class MongoCollection2Test extends ServerFixture {

	@BeforeEach
	void setUp() throws Exception {
		// History is switched on first, so collection nodes can carry a history extra.
		AppSettings.getInstance().getStore().setBoolean(HistoryUtils.ENABLED_KEY, true);
		openConnection(standInConnection());
		MongoDatabase shop = connection.getDatabase("shop");
		// Inserting one document is what creates each collection; fs gets both files and chunks,
		// img only files.
		shop.getCollection("orders").insertOne(new Document("_id", 1));
		shop.getCollection("fs.files").insertOne(new Document("_id", 1));
		shop.getCollection("fs.chunks").insertOne(new Document("_id", 1));
		shop.getCollection("img.files").insertOne(new Document("_id", 1));
		// log is created capped at 4096 bytes and must be reported as capped.
		shop.createCollection("log", new CreateCollectionOptions().capped(true).sizeInBytes(4096));
	}

	@Test
	void refreshReadsCollectionsBucketsAndHistoryNodes() {
		MongoCollection2 shop = new MongoCollection2("shop", new MongoDatabase2(connection));
		shop.refresh();

		List<String> names = ((List<CollectionRef>) shop.listCollections()).stream().map(CollectionRef::getName)
				.collect(Collectors.toList());
		// Names come back sorted, with the GridFS halves also listed as ordinary collections.
		assertEquals(List.of("fs.chunks", "fs.files", "img.files", "log", "orders"), names);
		assertEquals("local/shop.orders", shop.findCollection("orders").getPath());
		// a bucket needs both halves: img has no chunks collection
		assertTrue(shop.findCollection("fs.files").isGridFsPair());
		assertFalse(shop.findCollection("img.files").isGridFsPair());
		// A stream is found by its prefix only where both halves exist.
		assertTrue(shop.findStream("fs") != null);
		assertTrue(shop.findStream("img") == null);
		// the history node only under collections known not to be capped
		assertTrue(shop.findCollection("orders").getExtra().isPresent());
		assertEquals(Boolean.TRUE, shop.findCollection("log").getCapped());
		assertFalse(shop.findCollection("log").getExtra().isPresent());
	}

	@Test
	void reloadedCollectionEqualsTheOldNodeAndKeepsItsAlias() {
		MongoCollection2 shop = new MongoCollection2("shop", new MongoDatabase2(connection));
		CollectionRef before = shop.findCollection("orders");
		before.setAlias("Orders");

		// Walking the items is expected to reload the collection list, replacing the CollectionRef
		// objects.
		shop.forEachItem(item -> { });
		CollectionRef after = shop.findCollection("orders");

		assertNotSame(before, after);
		// The new node equals the old one and carries over the alias set before the reload.
		assertEquals(before, after);
		assertEquals("Orders", after.getAlias());
	}
}
