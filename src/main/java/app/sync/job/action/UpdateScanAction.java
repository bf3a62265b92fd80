/*
 * Collects, for a bulk update, the old and new state of every stored scan record matching the
 * query, without reading the live collection. Records are read through a paged cursor using the
 * context's page size, which is 100 when started by JobRunner.executeAll, and each record's pair
 * is recorded in the tracker and diffed for changed field names. No conflict check is made.
 */
package app.sync.job.action;

import com.mongodb.client.MongoCollection;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.bson.Document;

import app.compare.config.ComparisonConfig;
import t3.compare.config.diff.ChangeDiffer;
import t3.sync.ChangeSet;
import app.sync.job.JobContext;
import t3.sync.mapping.document.DocumentMapper;
import t3.sync.mapping.document.DocumentPair;
import t3.sync.options.QueryFilter;
import t3.sync.secure.BatchCursor;
import t3.sync.secure.records.WriteOp;
import t3.sync.secure.records.scan.ScanRecord;
import app.secure.store.SecureCollections;
import t3.sync.tracking.ChangeTracker;
import t3.sync.tracking.DocumentId;
import t3.sync.tracking.IdCollector;
import app.utils.CancelledException;

public class UpdateScanAction extends WriteAction {
    public UpdateScanAction(JobContext context) {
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

        try (BatchCursor cursor = store.openPagedCursor(collName, query, context.getPageSize())) {
            // The interrupt check below runs once per batch, so cancellation waits for the current
            // batch to finish.
            while (cursor.hasNext()) {
                // check if current thread has been interrupted
                if (Thread.currentThread().isInterrupted()) {
                    throw new CancelledException();
                }
                List<ScanRecord> nextBatch = cursor.nextBatch(1000);

                for (ScanRecord record : nextBatch) {
                    DocumentPair pair = DocumentMapper.toPair(record);
                    Document newDocument = pair.newDocument;
                    Document oldDocument = pair.oldDocument;
                    // The id comes from the record itself, not from either document.
                    DocumentId documentId = record.getDocumentId();
                    batch.record(documentId, oldDocument, newDocument);
                    ids.add(documentId);
                    Set<String> diffFields = differ.diff(oldDocument, newDocument);
                    changedFields.addAll(diffFields);
                }
            }
            changes.setIds(ids);
            changes.setFields(new LinkedList<>(changedFields));
            // Returning inside the try closes the cursor once the outcome is built, and an
            // exception from the loop closes it too.
            return new Outcome(changes, batch);
        }
    }
}
