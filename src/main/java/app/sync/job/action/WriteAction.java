/*
 * Base for actions run on a JobRunner thread: run resolves the target database and collection from
 * the comparison config, opens a store on that database, lets the subclass's perform build an
 * outcome, attaches the tracker to the change set, and completes the job's future with them. Any
 * failure fails the future instead.
 */
package app.sync.job.action;

import com.mongodb.MongoInterruptedException;
import com.mongodb.client.MongoCollection;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.compare.config.ComparisonConfig;
import t3.sync.ChangeSet;
import app.sync.job.JobContext;
import t3.sync.options.QueryFilter;
import t3.sync.secure.access.db.DatabaseHandle;
import app.secure.store.SecureCollections;
import t3.sync.tracking.ChangeTracker;
import app.utils.CancelledException;
import t3.utils.connman.ServerConnection;

public abstract class WriteAction implements Runnable {
    protected final JobContext context;

    public WriteAction(JobContext context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            ServerConnection connection = context.getConnection();
            QueryFilter query   = context.getQuery();
            ComparisonConfig config = context.getSource();

            String dbName = config.getTargetConfig().getDatabaseName();
            String coll = config.getTargetConfig().getCollectionName();
            MongoCollection<Document> collection =
                connection.getDatabase(dbName).getCollection(coll);
            SecureCollections store = new SecureCollections(new DatabaseHandle(connection, dbName));

            Outcome outcome = perform(config, store, coll, query, collection);
            ChangeSet changes = outcome.changes;
            ChangeTracker batch = outcome.batch;
            // The tracker is attached before completion so waiters receive a change set that
            // already holds it.
            changes.setTracker(batch);
            context.withBatch(batch).completeWithChanges(changes);
        } catch (InterruptedException |MongoInterruptedException e) {
            Logger.error(e);
            context.fail(new CancelledException());
            // Restores the interrupt flag on the worker thread before it ends.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Logger.error(e);
            context.fail(e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Package-private here; the implementations widen it to protected.
     */
    abstract Outcome perform(ComparisonConfig config, SecureCollections store,
                             String collName, QueryFilter query,
                             MongoCollection<Document> collection) throws Exception;
}
