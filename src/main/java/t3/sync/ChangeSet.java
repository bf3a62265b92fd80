package t3.sync;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import app.compare.config.ComparisonConfig;
import t3.sync.mapping.document.DocumentPair;
import t3.sync.secure.records.WriteOp;
import t3.sync.tracking.ChangeTracker;
import t3.sync.tracking.DocumentId;
import t3.sync.tracking.IdCollector;

/**
 * The outcome of a restore scan: which write it stands for, the ids of the documents it would
 * touch, the field paths that differ and the documents whose live state is no longer the one the
 * history recorded (the conflicts).
 */
public class ChangeSet {
    /**
     * Only kept here; this class never reads it. DefaultChangeSet passes null.
     */
    private final ComparisonConfig config;
    private WriteOp op;
    private IdCollector ids = IdCollector.create();
    private List<String> fields = new ArrayList<>();
    private final IdCollector conflicts = IdCollector.create();
    private ChangeTracker tracker = ChangeTracker.create();
    private final Map<DocumentId, DocumentPair> documentChanges = new LinkedHashMap<>();

    public ChangeSet(ComparisonConfig config) {
        this.config = config;
    }

    public WriteOp getOp() {
        return op;
    }

    public void setOp(WriteOp op) {
        this.op = op;
    }

    public IdCollector getIds() {
        return ids;
    }

    public void setIds(IdCollector ids) {
        this.ids = ids;
    }

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    public void addConflict(DocumentId id) {
        conflicts.add(id);
    }

    public List<DocumentId> getConflicts() {
        return conflicts.getIds();
    }

    /**
     * The before and after state the scan recorded for each document.
     */
    public void setTracker(ChangeTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Pairs the recorded states by document id, in the order of the ids the scan touched.
     */
    public void processChanges() {
        documentChanges.clear();
        Map<DocumentId, Document[]> recorded = tracker.getChanges();
        // Follows the order of the ids, not the tracker's order. Ids with nothing recorded are
        // left out, so the map can hold fewer entries than getIds().
        for (DocumentId id : ids.getIds()) {
            Document[] pair = recorded.get(id);
            if (pair != null) {
                // Index 0 is the old state and index 1 the new one, as ChangeTracker.record stores
                // them.
                documentChanges.put(id, new DocumentPair(pair[0], pair[1]));
            }
        }
    }

    public Map<DocumentId, DocumentPair> getDocumentChanges() {
        return documentChanges;
    }

    /**
     * What the restore would do, told in one line: the write, the number of documents, the
     * conflicts and the fields that differ.
     */
    public String getBackupInfo() {
        // A change set with no write yet is called "Restore".
        String text = (op == null ? "Restore" : op.name()) + " of " + documentChanges.size() + " documents, "
                + conflicts.getIds().size() + " in conflict";
        return fields.isEmpty() ? text : text + "; changed fields: " + String.join(", ", fields);
    }
}
