package t3.history.restore;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.ReplaceOptions;

import app.compare.config.CollectionConfig;
import app.secure.store.SecureCollections;
import app.utils.CancelledException;
import app.utils.NamedThread;
import t3.sync.options.ActionType;
import t3.sync.options.QueryFilter;
import t3.sync.secure.RecordCursor;
import t3.sync.secure.access.db.DatabaseHandle;
import t3.sync.secure.records.find.FindRecord;
import t3.sync.tracking.DocumentId;
import t3.sync.tracking.IdCollector;
import t3.utils.connman.ServerConnection;
import t3.utils.progress.ProgressMonitor;

/**
 * Restores documents of a collection from its history records. Delete removes the recorded
 * documents; Update writes back the earliest recorded previous state of each document, per id
 * either overwriting the live document, inserting it only where no document has that id, or
 * inserting it as a new document. With no ids given, every selected record is restored by
 * overwriting.
 */
public class DocumentInserter {
	private final ProgressMonitor monitor;
	private final ServerConnection connection;
	/**
	 * Volatile because cancel comes from a thread other than the restoring one.
	 */
	private volatile boolean cancelled;

	public DocumentInserter(ProgressMonitor monitor, ServerConnection connection, String username) {
		this.monitor = monitor;
		this.connection = connection;
	}

	public void cancel() {
		cancelled = true;
	}

	/**
	 * Runs in the background; the future gives the number of documents written or deleted.
	 */
	public CompletableFuture<Integer> insert(CollectionConfig collection, IdCollector overwriteIds, IdCollector insertIds,
			IdCollector newIds, QueryFilter query, ActionType action) {
		// Reset here, so a cancel made before this call does not affect the new run.
		cancelled = false;
		return CompletableFuture.supplyAsync(() -> {
			try {
				return restore(collection, overwriteIds, insertIds, newIds, query, action);
			} catch (Exception e) {
				Logger.error(e, "Restore of {} failed", collection.getCollectionName());
				// Every failure, a cancel included, is logged and ends the future exceptionally
				// with this wrapper.
				throw new IllegalStateException(e.getMessage(), e);
			}
		}, task -> new NamedThread(task, DocumentInserter.class.getSimpleName()).start());
	}

	private int restore(CollectionConfig config, IdCollector overwriteIds, IdCollector insertIds, IdCollector newIds,
			QueryFilter query, ActionType action) throws Exception {
		MongoCollection<Document> collection = connection.getDatabase(config.getDatabaseName()).getCollection(config.getCollectionName());
		Map<DocumentId, FindRecord> records = firstRecords(config, query);
		// With all three id sets empty, every record found is restored or deleted without checking
		// ids.
		boolean all = overwriteIds.isEmpty() && insertIds.isEmpty() && newIds.isEmpty();
		int written = 0;
		long done = 0;
		for (Map.Entry<DocumentId, FindRecord> entry : records.entrySet()) {
			if (cancelled) {
				throw new CancelledException();
			}
			DocumentId id = entry.getKey();
			Document before = entry.getValue().getBefore();
			Document filter = new Document("_id", id.getValue());
			if (action == ActionType.Delete) {
				// Ids in the new-document set are never deleted; only documents actually removed
				// are counted.
				if ((all || overwriteIds.getIds().contains(id) || insertIds.getIds().contains(id))
						&& collection.deleteOne(filter).getDeletedCount() > 0) {
					written++;
				}
			} else if (before != null) {
				// An id in several sets: overwrite wins over insert, and insert over new.
				if (all || overwriteIds.getIds().contains(id)) {
					// Upsert brings the document back even when the live one was deleted.
					collection.replaceOne(filter, before, new ReplaceOptions().upsert(true));
					written++;
				} else if (insertIds.getIds().contains(id)) {
					// Any existing document with this id is left untouched and nothing is written.
					if (collection.countDocuments(filter) == 0) {
						collection.insertOne(before);
						written++;
					}
				} else if (newIds.getIds().contains(id)) {
					// The id is replaced on a copy, so the record's document keeps its _id and the
					// live document stays.
					Document copy = new Document(before);
					copy.put("_id", new ObjectId());
					collection.insertOne(copy);
					written++;
				}
			}
			// Counts every record, written or skipped, so progress ends at records.size().
			monitor.onProgress(++done, records.size());
		}
		return written;
	}

	/**
	 * The earliest selected record of each document id.
	 */
	private Map<DocumentId, FindRecord> firstRecords(CollectionConfig config, QueryFilter query) throws Exception {
		SecureCollections store = new SecureCollections(new DatabaseHandle(connection, config.getDatabaseName()));
		Map<DocumentId, FindRecord> records = new LinkedHashMap<>();
		// The cursor is closed even when reading fails.
		try (RecordCursor cursor = store.openStream(config.getCollectionName(), query)) {
			while (cursor.hasNext()) {
				for (FindRecord record : cursor.nextBatch(1000)) {
					// The map keeps the stream's order, and putIfAbsent keeps only the first
					// record the stream yields per id.
					records.putIfAbsent(DocumentId.of(record.getDocumentId()), record);
				}
			}
		}
		return records;
	}
}
