/*
 * Collects, for a delete, the documents that the stored records matching the query point to and
 * that still exist in the live collection. Stored records are read in batches of 1000, their ids
 * are looked up with one $in query per batch, and each match is recorded with its stored and live
 * versions, together with the field names that differ between them.
 */
package app.sync.job.action;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;

import app.compare.config.ComparisonConfig;
import t3.compare.config.diff.ChangeDiffer;
import t3.sync.ChangeSet;
import app.sync.job.JobContext;
import t3.sync.mapping.document.RecordMapper;
import t3.sync.options.QueryFilter;
import t3.sync.secure.RecordCursor;
import t3.sync.secure.records.WriteOp;
import t3.sync.secure.records.find.FindRecord;
import app.secure.store.SecureCollections;
import t3.sync.tracking.ChangeTracker;
import t3.sync.tracking.DocumentId;
import t3.sync.tracking.IdCollector;
import app.utils.CancelledException;

public class DeleteAction extends WriteAction {
    public DeleteAction(JobContext context) {
        super(context);
    }

    @Override
    protected Outcome perform(ComparisonConfig config, SecureCollections store, String collName,
                              QueryFilter query, MongoCollection<Document> collection) throws Exception {
        Set<String> changedFields = new LinkedHashSet<>();
        ChangeDiffer differ = new ChangeDiffer();
        ChangeSet changes = new ChangeSet(config);
        IdCollector ids = IdCollector.create();
        ChangeTracker batch = ChangeTracker.create();
        changes.setOp(WriteOp.Delete);

        try (RecordCursor cursor = store.openStream(collName, query)) {
            while (cursor.hasNext()) {
                // check if current thread has been interrupted
                if (Thread.currentThread().isInterrupted()) {
                    throw new CancelledException();
                }
                List<FindRecord> nextBatch = cursor.nextBatch(1000);

                // Keyed by id, so a batch holding the same id twice keeps the later stored
                // document.
                Map<DocumentId, Document> oldDocuments = new HashMap<>();
                List<Object> idValues = new ArrayList<>();
                for (FindRecord record : nextBatch) {
                    Document oldDoc = RecordMapper.toDocument(record);
                    DocumentId documentId = DocumentId.fromDocument(oldDoc);
                    oldDocuments.put(documentId, oldDoc);
                    idValues.add(documentId.getValue());
                }
                // Stored records whose document is gone from the live collection match nothing
                // here and are left out of the result.
                Document filter = new Document("_id", new Document("$in", idValues));
                MongoCursor<Document> it = collection.find(filter).cursor();
                while (it.hasNext()) {
                    Document newDoc = it.next();
                    // Removing the entry means each stored document is paired at most once.
                    Document oldDoc = oldDocuments.remove(DocumentId.fromDocument(newDoc));
                    DocumentId documentId = DocumentId.fromDocument(oldDoc);
                    ids.add(documentId);
                    batch.record(documentId, oldDoc, newDoc);
                    Set<String> changed = differ.diff(oldDoc, newDoc);
                    changedFields.addAll(changed);
                }
            }
        }

        // The insertion-ordered set lists each changed field once, in the order first seen across
        // all batches.
        changes.setIds(ids);
        changes.setFields(new LinkedList<>(changedFields));
        return new Outcome(changes, batch);
    }
}
