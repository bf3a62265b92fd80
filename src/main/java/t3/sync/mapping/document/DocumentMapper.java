package t3.sync.mapping.document;

import org.bson.Document;

import t3.sync.secure.records.scan.ScanRecord;

/**
 * Builds the before and after documents of a scanned history record.
 */
public final class DocumentMapper {
    private DocumentMapper() {
    }

    /**
     * Either side may be null: before for an insert, after for a delete.
     */
    public static DocumentPair toPair(ScanRecord record) {
        return new DocumentPair(record.getBefore(), record.getAfter());
    }

    /**
     * The recorded previous state; a record without one (an insert) leaves the current document.
     */
    public static Document toOldDocument(ScanRecord record, Document current) {
        return record.getBefore() != null ? record.getBefore() : current;
    }
}
