/*
 * Reads one database's history records, kept per collection in a sibling collection named PREFIX
 * plus that collection's name. Every read goes through find, which applies an optional query and
 * sorts by time, then _id. The three cursor methods wrap the resulting driver cursor in different
 * record cursors. listRecords loads the records into a list and turns driver failures into
 * StoreException.
 */
package app.secure.store;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import com.mongodb.MongoException;
import com.mongodb.client.FindIterable;

import t3.sync.options.QueryFilter;
import t3.sync.secure.BatchCursor;
import t3.sync.secure.RecordCursor;
import t3.sync.secure.access.db.DatabaseHandle;
import t3.sync.secure.records.find.FindRecord;

/**
 * The history records of the collections of one database, kept in that database: one record
 * collection per collection, each record holding a document id, the time and the document state
 * before and after the change.
 */
public class SecureCollections {
    public static final String PREFIX = "__history.";

    private final DatabaseHandle handle;

    public SecureCollections(DatabaseHandle handle) throws StoreException {
        // Rejects a handle without a connection at construction, before any read is made.
        if (handle.getConnection() == null) {
            throw new StoreException("No connection for the history store", null);
        }
        this.handle = handle;
    }

    public static String storeName(String collection) {
        // For example, "orders" gives "__history.orders".
        return PREFIX + collection;
    }

    private FindIterable<Document> find(String collection, QueryFilter query) {
        // A null query gives an empty filter that matches every record; the _id tiebreak keeps
        // records with equal times in a fixed order.
        Document filter = query == null ? new Document() : query.toDocument();
        return handle.getCollection(storeName(collection)).find(filter).sort(new Document("time", 1).append("_id", 1));
    }

    public RecordCursor openStream(String collection, QueryFilter query) {
        return new RecordCursor(find(collection, query).cursor());
    }

    public BatchCursor openCursor(String collection, QueryFilter query) {
        return new BatchCursor(find(collection, query).cursor());
    }

    public BatchCursor openPagedCursor(String collection, QueryFilter query, int pageSize) {
        // pageSize sets the driver's batch size, meaning how many records each server round trip
        // fetches, not a total limit.
        return new BatchCursor(find(collection, query).batchSize(pageSize).cursor());
    }

    public List<FindRecord> listRecords(String collection, QueryFilter query, int limit) throws StoreException {
        List<FindRecord> records = new ArrayList<>();
        try {
            // The query runs lazily while iterating, so server errors surface inside the loop and
            // get wrapped; a limit of 0 reads all matches.
            for (Document record : find(collection, query).limit(limit)) {
                records.add(new FindRecord(record));
            }
        } catch (MongoException e) {
            throw new StoreException("Unable to read the history of " + collection, e);
        }
        return records;
    }
}
