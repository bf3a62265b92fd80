package t3.sync.tracking;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bson.Document;

/**
 * The before and after state of each document of a job, by id; a later record of an id replaces
 * the earlier one.
 */
public class ChangeTracker {
    private final Map<DocumentId, Document[]> changes = new LinkedHashMap<>();

    public static ChangeTracker create() {
        return new ChangeTracker();
    }

    /**
     * Re-recording an id replaces its pair but keeps its first place in the iteration order.
     */
    public void record(DocumentId id, Document oldDocument, Document newDocument) {
        changes.put(id, new Document[] {oldDocument, newDocument});
    }

    /**
     * The live map is returned, not a copy.
     */
    public Map<DocumentId, Document[]> getChanges() {
        return changes;
    }
}
