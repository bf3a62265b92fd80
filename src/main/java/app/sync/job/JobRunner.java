/*
 * Runs a sync job on its own named thread and hands back a future the job completes. The
 * constructor opens a store on the source database and keeps it in the context; executeBatch and
 * executeAll each pick an action class from the action type and bulk flag, give it a context
 * carrying a new future, and start the thread. stop and the state checks act on the most recently
 * started thread.
 */
package app.sync.job;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import app.sync.job.action.DeleteAction;
import app.sync.job.action.UpdateByIdAction;
import app.sync.job.action.UpdateScanAction;
import app.sync.job.action.WriteAction;
import t3.sync.job.sync.BulkUpdateSyncAction;
import t3.sync.job.sync.DeleteSyncAction;
import t3.sync.job.sync.SyncAction;
import t3.sync.job.sync.UpdateSyncAction;
import t3.sync.options.ActionType;
import t3.sync.secure.access.db.DatabaseHandle;
import app.secure.store.SecureCollections;
import app.secure.store.StoreException;
import app.utils.NamedThread;
import t3.utils.connman.ServerConnection;

public class JobRunner {
    private final JobContext context;
    private NamedThread runner;

    /**
     * Throws StoreException if the store cannot be created.
     */
    public JobRunner(JobContext context) throws StoreException {
        ServerConnection connection = context.getConnection();
        String databaseName = context.getSource().getSourceConfig().getDatabaseName();
        DatabaseHandle handle = new DatabaseHandle(connection, databaseName);
        SecureCollections store = new SecureCollections(handle);
        this.context = context.withStore(store);
    }

    /**
     * Narrows the run to the given start, count and ids; an unsupported action type is logged and
     * fails the returned future rather than throwing.
     */
    public CompletableFuture executeBatch(int start, int count, List ids) {
        CompletableFuture future = new CompletableFuture();
        JobContext context = this.context.withStart(start).withCount(count).withIds(ids).withFuture(future);
        ActionType type = context.getAction();
        boolean bulk = context.isBulk();
        try {
            SyncAction action;
            if (type == ActionType.Delete) {
                action = new DeleteSyncAction(context);
            } else if (type == ActionType.Update) {
                if (bulk) {
                    action = new BulkUpdateSyncAction(context);
                } else {
                    action = new UpdateSyncAction(context);
                }
            } else {
                throw new RuntimeException("Not supported action type: " + type);
            }
            runner = new NamedThread(action, SyncAction.class.getSimpleName());
            runner.start();
        } catch (Exception e) {
            Logger.error(e);
            future.completeExceptionally(e);
        }
        return future;
    }

    /**
     * Unlike executeBatch, an unsupported action type throws to the caller here and no thread is
     * started.
     */
    public CompletableFuture executeAll() {
        CompletableFuture future = new CompletableFuture();
        JobContext context = this.context.withFuture(future);
        ActionType type = context.getAction();
        boolean bulk = context.isBulk();

        WriteAction action;
        if (type == ActionType.Delete) {
            action = new DeleteAction(context);
        } else if (type == ActionType.Update) {
            if (bulk) {
                // Bulk updates read stored records in pages of 100.
                action = new UpdateScanAction(context.withPageSize(100));
            } else {
                action = new UpdateByIdAction(context);
            }
        } else {
            throw new RuntimeException("Not supported action type: " + type);
        }
        // Each call replaces runner, so an earlier thread can no longer be reached by stop.
        runner = new NamedThread(action, WriteAction.class.getSimpleName());
        runner.start();
        return future;
    }

    public boolean isStopped() {
        return !isRunning();
    }

    public void stop() {
        if (runner != null) {
            runner.interrupt();
        }
    }

    /**
     * Reports false as soon as stop interrupts the thread, even if it has not yet exited.
     */
    public boolean isRunning() {
        return runner != null && runner.isAlive() && !runner.isInterrupted();
    }
}
