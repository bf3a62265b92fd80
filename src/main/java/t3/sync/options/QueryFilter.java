package t3.sync.options;

import org.bson.Document;

/**
 * Selects history records of one collection: a query on the record documents kept in the store.
 */
public class QueryFilter {
    private final Document filter;

    public QueryFilter(Document filter) {
        this.filter = filter;
    }

    /**
     * A null filter matches every record. A non-null filter is returned as is, so changes made by
     * a caller change this filter.
     */
    public Document toDocument() {
        return filter == null ? new Document() : filter;
    }
}
