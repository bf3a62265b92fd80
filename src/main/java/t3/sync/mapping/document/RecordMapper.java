package t3.sync.mapping.document;

import java.util.Map;

import org.bson.Document;

import t3.sync.secure.records.find.FindRecord;

/**
 * Turns a history record into the document it recorded: the state after the change, or the
 * state before it when the change was a delete.
 */
public final class RecordMapper {
    private RecordMapper() {
    }

    public static Document toDocument(FindRecord record) {
        // Null when the record holds neither state.
        return record.getAfter() != null ? record.getAfter() : record.getBefore();
    }

    public static Map<String, Object> toMap(FindRecord record) {
        // Document is a Map, so the same instance is returned, not a copy.
        return toDocument(record);
    }
}
