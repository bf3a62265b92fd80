/*
 * Builds JobRunners that act on shop.items from its change records, and checks both the preview of
 * a run and a batch write. setUp stores two documents and two records: an update for id 1 whose
 * before image has qty 5 and after image qty 9, and an insert for id 2. runner filters the records
 * by their op field and uses the same collection on both sides of the comparison.
 */
package app.sync.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;

import app.compare.config.CollectionConfig;
import app.compare.config.ComparisonConfig;
import app.compare.config.FieldFilterList;
import app.compare.config.FieldMode;
import app.secure.store.SecureCollections;
import eldanex.gui.ServerFixture;
import t3.sync.options.ActionType;
import t3.sync.options.QueryFilter;
import t3.sync.tracking.DocumentId;

class JobRunnerTest extends ServerFixture {

	private MongoCollection<Document> items;

	@BeforeEach
	void setUp() throws Exception {
		openConnection(standInConnection());
		items = connection.getDatabase("shop").getCollection("items");
		items.insertMany(List.of(new Document("_id", 1).append("qty", 9), new Document("_id", 2).append("qty", 4)));
		connection.getDatabase("shop").getCollection(SecureCollections.storeName("items")).insertMany(List.of(
				record(1, new Document("_id", 1).append("qty", 5), new Document("_id", 1).append("qty", 9)),
				record(2, null, new Document("_id", 2).append("qty", 4))));
	}

	private static Document record(int id, Document before, Document after) {
		// A null before image marks the record as an insert; any other marks it as an update.
		return new Document("documentId", id).append("op", before == null ? "insert" : "update")
				.append("before", before).append("after", after);
	}

	private JobRunner runner(ActionType action, String op, boolean bulk) throws Exception {
		CollectionConfig coll = new CollectionConfig(connection.getId(), "shop", "items", "{}", "{}");
		return new JobRunner(new JobBuilder().setConnection(connection).setAction(action).setBulk(bulk)
				.setQuery(new QueryFilter(new Document("op", op)))
				.setSource(new ComparisonConfig(coll, coll, true, new FieldFilterList(), FieldMode.ALL_FIELDS, null, null)).build());
	}

	@Test
	void updatePreviewListsChangedFieldsThenBatchRestoresRecordedState() throws Exception {
		// Only record 1 has op update, so the preview lists id 1 and its one changed field, qty.
		JobContext preview = (JobContext) runner(ActionType.Update, "update", true).executeAll().get(10, TimeUnit.SECONDS);
		assertEquals(List.of("qty"), preview.getChanges().getFields());
		assertEquals(List.of(DocumentId.of(1)), preview.getChanges().getIds().getIds());

		JobContext written = (JobContext) runner(ActionType.Update, "update", true)
				.executeBatch(0, 10, List.of(DocumentId.of(1))).get(10, TimeUnit.SECONDS);

		// The batch reports one result, and id 1 goes back from qty 9 to its before value 5.
		assertEquals(List.of(1), written.getResults());
		assertEquals(5, items.find(new Document("_id", 1)).first().get("qty"));
	}

	@Test
	void deleteBatchRemovesRecordedInserts() throws Exception {
		// The insert record for id 2 is the only match, so deleting the previewed ids leaves id 1
		// alone.
		JobContext preview = (JobContext) runner(ActionType.Delete, "insert", false).executeAll().get(10, TimeUnit.SECONDS);
		List<DocumentId> ids = preview.getChanges().getIds().getIds();

		runner(ActionType.Delete, "insert", false).executeBatch(0, ids.size(), ids).get(10, TimeUnit.SECONDS);

		assertEquals(List.of(1), items.find().map(d -> d.get("_id")).into(new java.util.ArrayList<>()));
	}
}
