/*
 * Restores the batch by replacing each document with its recorded previous state in a single bulk
 * write, with upsert so deleted documents come back.
 */
package t3.sync.job.sync;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.WriteModel;

import app.sync.job.JobContext;

/**
 * Writes the recorded previous state of the batch's documents back in one bulk write.
 */
public class BulkUpdateSyncAction extends SyncAction {
    public BulkUpdateSyncAction(JobContext context) {
        super(context);
    }

    @Override
    protected List<Object> write(MongoCollection<Document> collection, List<Object> ids) throws Exception {
        List<WriteModel<Document>> writes = new ArrayList<>();
        List<Object> written = new ArrayList<>();
        // Only ids with a recorded previous state get a write; the others are left out of the
        // returned list.
        for (Map.Entry<Object, Document> state : previousStates(ids).entrySet()) {
            writes.add(new ReplaceOneModel<>(new Document("_id", state.getKey()), state.getValue(), new ReplaceOptions().upsert(true)));
            written.add(state.getKey());
        }
        // An empty batch skips the call, since the driver rejects a bulk write with no requests.
        if (!writes.isEmpty()) {
            collection.bulkWrite(writes);
        }
        // These ids are reported as written once the bulk write returns; if it throws, the batch
        // fails instead.
        return written;
    }
}
