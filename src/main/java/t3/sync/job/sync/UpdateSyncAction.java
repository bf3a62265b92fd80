/*
 * Restores the batch by replacing each document with its recorded previous state, one write per
 * document, with upsert so deleted documents come back.
 */
package t3.sync.job.sync;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.ReplaceOptions;

import app.sync.job.JobContext;

/**
 * Writes the recorded previous state of each document of the batch back, one document at a time.
 */
public class UpdateSyncAction extends SyncAction {
    public UpdateSyncAction(JobContext context) {
        super(context);
    }

    @Override
    protected List<Object> write(MongoCollection<Document> collection, List<Object> ids) throws Exception {
        List<Object> written = new ArrayList<>();
        for (Map.Entry<Object, Document> state : previousStates(ids).entrySet()) {
            // An interrupt stops the loop between writes; the ids already written are still
            // returned and the rest stay unwritten.
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            // Ids with no recorded previous state never reach this loop.
            collection.replaceOne(new Document("_id", state.getKey()), state.getValue(), new ReplaceOptions().upsert(true));
            written.add(state.getKey());
        }
        return written;
    }
}
