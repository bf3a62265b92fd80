/*
 * Holds everything one sync job needs in final fields, and each with method returns a copy with
 * one field replaced. Copies share the same tracker, change set, future and result list objects,
 * so completing or failing the future through any copy is seen by whoever holds that future.
 * JobRunner adds the store and a fresh future per run, and actions finish the run through
 * completeWithChanges, completeWithResults or fail.
 */
package app.sync.job;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.compare.config.ComparisonConfig;
import t3.sync.ChangeSet;
import t3.sync.DefaultChangeSet;
import t3.sync.options.ActionType;
import t3.sync.options.QueryFilter;
import app.secure.store.SecureCollections;
import t3.sync.tracking.ChangeTracker;
import t3.utils.connman.ServerConnection;

public class JobContext {
    private final ServerConnection connection;
    private final QueryFilter query;
    private final SecureCollections store;
    private final ComparisonConfig source;
    private final List ids;
    private final ActionType action;
    private final int start;
    private final int count;
    private final int pageSize;
    private final boolean bulk;
    private final ChangeTracker batch;
    private final ChangeSet changes;
    /**
     * Shared by every copy made from this context; only the first completion or failure takes
     * effect, and later calls leave the outcome unchanged.
     */
    private final CompletableFuture future;
    private final List results;

    /**
     * Used by JobBuilder: starts with a new tracker, an empty DefaultChangeSet, an empty result
     * list and a future already completed with null, so completing it has no effect until
     * withFuture installs a fresh one.
     */
    JobContext(ServerConnection connection, QueryFilter query, SecureCollections store, ComparisonConfig source,
               List ids, ActionType action, int start, int count, int pageSize, boolean bulk) {
        this.connection = connection;
        this.query = query;
        this.store = store;
        this.source = source;
        this.ids = ids;
        this.action = action;
        this.start = start;
        this.count = count;
        this.pageSize = pageSize;
        this.bulk = bulk;
        this.batch = ChangeTracker.create();
        this.changes = new DefaultChangeSet();
        this.future = CompletableFuture.completedFuture(null);
        this.results = new ArrayList<>();
    }

    /**
     * Copy constructor behind the with methods; it passes every reference through as given.
     */
    private JobContext(ServerConnection connection, QueryFilter query, SecureCollections store, ComparisonConfig source,
                       List ids, ActionType action, int start, int count, int pageSize, boolean bulk,
                       ChangeTracker batch, ChangeSet changes, CompletableFuture future, List results) {
        this.connection = connection;
        this.query = query;
        this.store = store;
        this.source = source;
        this.ids = ids;
        this.action = action;
        this.start = start;
        this.count = count;
        this.pageSize = pageSize;
        this.bulk = bulk;
        this.batch = batch;
        this.changes = changes;
        this.future = future;
        this.results = results;
    }

    public boolean isBulk() {
        return bulk;
    }

    public ActionType getAction() {
        return action;
    }

    public ServerConnection getConnection() {
        return connection;
    }

    public QueryFilter getQuery() {
        return query;
    }

    public SecureCollections getStore() {
        return store;
    }

    public ComparisonConfig getSource() {
        return source;
    }

    /**
     * Returns the held list itself, so changes made through it are seen by every copy sharing it.
     */
    public List getIds() {
        return ids;
    }

    public int getStart() {
        return start;
    }

    public int getCount() {
        return count;
    }

    public int getPageSize() {
        return pageSize;
    }

    public ChangeTracker getBatch() {
        return batch;
    }

    public List getResults() {
        return results;
    }

    /**
     * Completes the shared future with a copy carrying the given results, so waiters receive that
     * copy while this instance still reports its old results.
     */
    public void completeWithResults(List results) {
        JobContext updated = withResults(results);
        updated.future.complete(updated);
    }

    /**
     * Works like completeWithResults, but the copy handed to waiters carries the given change set;
     * WriteAction calls it after attaching the tracker.
     */
    public void completeWithChanges(ChangeSet changes) {
        JobContext updated = withChanges(changes);
        updated.future.complete(updated);
    }

    /**
     * Fails the shared future, so waiters see the exception instead of a context.
     */
    public void fail(Exception e) {
        future.completeExceptionally(e);
    }

    public ChangeSet getChanges() {
        return changes;
    }

    /**
     * Each with method below changes only its named field and keeps the rest, including the shared
     * future; for example withStart(5) leaves count, ids and the tracker as they were.
     */
    public JobContext withStore(SecureCollections store) {
        return new JobContext(connection, query, store, source, ids, action, start, count,
                pageSize, bulk, batch, changes, future, results);
    }

    public JobContext withStart(int start) {
        return new JobContext(connection, query, store, source, ids, action, start, count,
                pageSize, bulk, batch, changes, future, results);
    }

    public JobContext withCount(int count) {
        return new JobContext(connection, query, store, source, ids, action, start, count,
                pageSize, bulk, batch, changes, future, results);
    }

    public JobContext withPageSize(int pageSize) {
        return new JobContext(connection, query, store, source, ids, action, start, count,
                pageSize, bulk, batch, changes, future, results);
    }

    public JobContext withBatch(ChangeTracker batch) {
        return new JobContext(connection, query, store, source, ids, action, start, count,
                pageSize, bulk, batch, changes, future, results);
    }

    public JobContext withChanges(ChangeSet changes) {
        return new JobContext(connection, query, store, source, ids, action, start, count,
                pageSize, bulk, batch, changes, future, results);
    }

    public JobContext withFuture(CompletableFuture future) {
        return new JobContext(connection, query, store, source, ids, action, start, count,
                pageSize, bulk, batch, changes, future, results);
    }

    public JobContext withResults(List results) {
        return new JobContext(connection, query, store, source, ids, action, start, count,
                pageSize, bulk, batch, changes, future, results);
    }

    public JobContext withIds(List ids) {
        return new JobContext(connection, query, store, source, ids, action, start, count,
                pageSize, bulk, batch, changes, future, results);
    }
}
