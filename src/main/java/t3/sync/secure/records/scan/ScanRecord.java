package t3.sync.secure.records.scan;

import org.bson.Document;

import t3.sync.tracking.DocumentId;

/**
 * A history record read by a scan, keyed by the id of the document it belongs to.
 */
public class ScanRecord {
    private final Document record;

    public ScanRecord(Document record) {
        this.record = record;
    }

    /**
     * A missing documentId is wrapped too, as a null value.
     */
    public DocumentId getDocumentId() {
        return DocumentId.of(record.get("documentId"));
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
