package t3.sync.secure.records.find;

import org.bson.Document;

/**
 * A history record read from the store: the state of one document before and after a change;
 * either is null for an insert or a delete.
 */
public class FindRecord {
    private final Document record;

    public FindRecord(Document record) {
        this.record = record;
    }

    public Object getDocumentId() {
        return record.get("documentId");
    }

    /**
     * Null when the field is missing. A value that is not a document fails the typed get.
     */
    public Document getBefore() {
        return record.get("before", Document.class);
    }

    public Document getAfter() {
        return record.get("after", Document.class);
    }
}
