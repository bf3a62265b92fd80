/*
 * Runs one restore batch: it slices the context's ids, hands them to the subclass's write, and
 * completes or fails the context's future with the result.
 */
package t3.sync.job.sync;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;

import app.compare.config.CollectionConfig;
import app.secure.store.SecureCollections;
import app.sync.job.JobContext;
import t3.sync.options.QueryFilter;
import t3.sync.secure.RecordCursor;
import t3.sync.secure.access.db.DatabaseHandle;
import t3.sync.secure.records.find.FindRecord;
import t3.sync.tracking.DocumentId;

/**
 * Writes one batch of a restore to the target collection: the ids from start to start + count of
 * the context's id list. The context's future gets the ids written.
 */
public abstract class SyncAction implements Runnable {
    protected final JobContext context;

    protected SyncAction(JobContext context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            CollectionConfig target = context.getSource().getTargetConfig();
            MongoCollection<Document> collection = context.getConnection().getDatabase(target.getDatabaseName())
                    .getCollection(target.getCollectionName());
            List<Object> ids = new ArrayList<>();
            List<?> all = context.getIds();
            // Both ends are clamped to the list size, so with 1200 ids, start 1000 and count 500
            // the batch is ids 1000 to 1199, and a start past the end gives an empty batch.
            for (Object id : all.subList(Math.min(context.getStart(), all.size()), Math.min(context.getStart() + context.getCount(), all.size()))) {
                // DocumentId wrappers are unwrapped so the raw value matches the stored _id and
                // documentId fields.
                ids.add(id instanceof DocumentId ? ((DocumentId) id).getValue() : id);
            }
            context.completeWithResults(write(collection, ids));
        } catch (Exception e) {
            Logger.error(e);
            context.fail(e);
        }
    }

    protected abstract List<Object> write(MongoCollection<Document> collection, List<Object> ids) throws Exception;

    /**
     * The earliest recorded previous state of each id among the records the context's query
     * selects; ids with no such state are left out.
     */
    protected Map<Object, Document> previousStates(List<Object> ids) throws Exception {
        CollectionConfig target = context.getSource().getTargetConfig();
        SecureCollections store = new SecureCollections(new DatabaseHandle(context.getConnection(), target.getDatabaseName()));
        // With no query on the context, every record of the collection is a candidate before the
        // id restriction.
        Document filter = new Document(context.getQuery() == null ? new Document() : context.getQuery().toDocument());
        // This replaces any documentId condition the context's query had, so only records of this
        // batch are read.
        filter.put("documentId", new Document("$in", ids));
        Map<Object, Document> states = new LinkedHashMap<>();
        try (RecordCursor cursor = store.openStream(target.getCollectionName(), new QueryFilter(filter))) {
            while (cursor.hasNext()) {
                // Records are pulled 1000 at a time until the cursor runs out.
                for (FindRecord record : cursor.nextBatch(1000)) {
                    Document before = record.getBefore();
                    if (before != null) {
                        // Keyed by the before document's own _id; putIfAbsent keeps the first
                        // state the cursor yields for each id, and records without a before state
                        // (inserts) are skipped.
                        states.putIfAbsent(before.get("_id"), before);
                    }
                }
            }
        }
        return states;
    }
}
