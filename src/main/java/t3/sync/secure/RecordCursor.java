/*
 * Wraps a driver cursor over history records and hands them out as find records in batches of a
 * chosen size.
 */
package t3.sync.secure;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.client.MongoCursor;

import t3.sync.secure.records.find.FindRecord;

/**
 * Reads history records from the store in batches.
 */
public class RecordCursor implements AutoCloseable {
    private final MongoCursor<Document> cursor;

    public RecordCursor(MongoCursor<Document> cursor) {
        this.cursor = cursor;
    }

    public boolean hasNext() {
        return cursor.hasNext();
    }

    /**
     * Returns up to size records; fewer at the end, and an empty list once the cursor is exhausted
     * or size is zero or less.
     */
    public List<FindRecord> nextBatch(int size) {
        List<FindRecord> batch = new ArrayList<>();
        while (batch.size() < size && cursor.hasNext()) {
            batch.add(new FindRecord(cursor.next()));
        }
        return batch;
    }

    /**
     * Closes the driver cursor, so use it in try-with-resources.
     */
    @Override
    public void close() {
        cursor.close();
    }
}
