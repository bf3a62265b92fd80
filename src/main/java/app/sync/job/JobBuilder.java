/*
 * Collects the settings for one sync job through setters that each return the builder, so calls
 * can be chained, then build turns them into a JobContext. Nothing is validated, so unset values
 * reach the context as null or false.
 */
package app.sync.job;

import java.util.ArrayList;
import java.util.List;

import app.compare.config.ComparisonConfig;
import t3.sync.options.ActionType;
import t3.sync.options.QueryFilter;
import t3.utils.connman.ServerConnection;

public class JobBuilder {
    private ServerConnection connection;
    private QueryFilter query;
    private ComparisonConfig source;
    private ActionType action;
    private boolean bulk;

    public JobBuilder setConnection(ServerConnection connection) {
        this.connection = connection;
        return this;
    }

    public JobBuilder setQuery(QueryFilter query) {
        this.query = query;
        return this;
    }

    public JobBuilder setSource(ComparisonConfig source) {
        this.source = source;
        return this;
    }

    public JobBuilder setAction(ActionType action) {
        this.action = action;
        return this;
    }

    public JobBuilder setBulk(boolean bulk) {
        this.bulk = bulk;
        return this;
    }

    /**
     * Every job starts with an empty id list, start and count of zero, a page size of -1 and no
     * store, which JobRunner supplies later.
     */
    public JobContext build() {
        List ids = new ArrayList<>();
        int start = 0;
        int count = 0;
        int pageSize = -1;
        return new JobContext(connection, query, null, source, ids, action, start, count, pageSize, bulk);
    }
}
