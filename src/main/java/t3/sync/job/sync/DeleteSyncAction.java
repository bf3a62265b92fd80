/*
 * Removes the batch's documents and reports only the ids that existed in the target collection.
 */
package t3.sync.job.sync;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoCollection;

import app.sync.job.JobContext;

/**
 * Deletes the batch's documents from the target collection.
 */
public class DeleteSyncAction extends SyncAction {
    public DeleteSyncAction(JobContext context) {
        super(context);
    }

    @Override
    protected List<Object> write(MongoCollection<Document> collection, List<Object> ids) {
        List<Object> deleted = new ArrayList<>();
        // Only the ids are fetched; an id absent from the collection is not reported as deleted.
        for (Document doc : collection.find(new Document("_id", new Document("$in", ids))).projection(new Document("_id", 1))) {
            deleted.add(doc.get("_id"));
        }
        // With an empty list the $in matches nothing, so no document is removed.
        collection.deleteMany(new Document("_id", new Document("$in", deleted)));
        return deleted;
    }
}
