/*
 * Collects, for an update, the live documents whose ids appear in the stored scan records matching
 * the query. Records come in batches of 1000 and are looked up with one $in query per batch; each
 * live match is paired with an old version rebuilt from its record, recorded in the tracker, and
 * diffed to gather changed field names. A live document that no longer equals the record's after
 * state is also flagged as a conflict.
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
import t3.sync.mapping.document.DocumentMapper;
import t3.sync.options.QueryFilter;
import t3.sync.secure.BatchCursor;
import t3.sync.secure.records.WriteOp;
import t3.sync.secure.records.scan.ScanRecord;
import app.secure.store.SecureCollections;
import t3.sync.tracking.ChangeTracker;
import t3.sync.tracking.DocumentId;
import t3.sync.tracking.IdCollector;
import app.utils.CancelledException;

public class UpdateByIdAction extends WriteAction {
    public UpdateByIdAction(JobContext context) {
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
        changes.setOp(WriteOp.Update);

        try (BatchCursor cursor = store.openCursor(collName, query)) {
            while (cursor.hasNext()) {
                // check if current thread has been interrupted
                if (Thread.currentThread().isInterrupted()) {
                    // Cancellation is checked only between batches of up to 1000 records.
                    throw new CancelledException();
                }
                List<ScanRecord> nextBatch = cursor.nextBatch(1000);
                List<Object> idValues = new ArrayList<>();
                // Keyed by id, so a batch holding the same id twice keeps the later record.
                Map<DocumentId, ScanRecord> oldRecords = new HashMap<>();
                for (ScanRecord record : nextBatch) {
                    DocumentId documentId = record.getDocumentId();
                    oldRecords.put(documentId, record);
                    idValues.add(documentId.getValue());
                }
                Document filter = new Document("_id", new Document("$in", idValues));
                // Only ids still present in the live collection come back, so records without a
                // live document produce nothing.
                MongoCursor<Document> it = collection.find(filter).cursor();
                while (it.hasNext()) {
                    Document newDoc = it.next();
                    // rebuild the previous state from the stored record and the current document
                    Document oldDoc = DocumentMapper.toOldDocument(oldRecords.get(DocumentId.fromDocument(newDoc)), newDoc);
                    // the live document no longer is the state the history recorded after the change
                    if (!newDoc.equals(oldRecords.get(DocumentId.fromDocument(newDoc)).getAfter())) {
                        // A conflict does not skip the document: it is still added to the ids, the
                        // tracker and the field diff below.
                        changes.addConflict(DocumentId.fromDocument(newDoc));
                    }

                    ids.add(DocumentId.fromDocument(newDoc));
                    batch.record(DocumentId.fromDocument(newDoc), oldDoc, newDoc);
                    Set<String> changed = differ.diff(oldDoc, newDoc);
                    changedFields.addAll(changed);
                }
            }
        }
        // Fields are listed once each, in the order first seen across all batches.
        changes.setIds(ids);
        changes.setFields(new LinkedList<>(changedFields));
        return new Outcome(changes, batch);
    }
}
