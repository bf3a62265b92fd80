/*
 * Starts document restores from collection history through a DocumentInserter and remembers the
 * latest future so callers can ask whether one is still going. setContext must precede
 * insertSelected, which takes its query filter and action type from the context; the running flag
 * is a separate marker, set by callers, that RestoreListener checks to decide whether a restore is
 * waiting.
 */
package app.history.ui;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import t3.sync.tracking.IdCollector;
import t3.sync.options.ActionType;
import t3.sync.options.QueryFilter;
import t3.history.restore.DocumentInserter;
import t3.utils.connman.ServerConnection;
import t3.utils.progress.ProgressMonitor;

class HistoryInserter {
  private final DocumentInserter inserter;
  private final AtomicReference<InsertionContext> context;
  /**
   * Most recent insert future, replaced by each insert call and read by isInserting.
   */
  private CompletableFuture future;
  private final AtomicBoolean running;
  final HistoryTab tab;

  public HistoryInserter(HistoryTab tab, ProgressMonitor monitor, ServerConnection connectionManager, String username) {
    this.tab = tab;
    this.context = new AtomicReference<>();
    this.running = new AtomicBoolean(false);
    this.inserter = new DocumentInserter(monitor, connectionManager, username);
  }

  public boolean isRunning() {
    return running.get();
  }

  public void setRunning(boolean flag) {
    running.set(flag);
  }
  
  public CompletableFuture insertWithModes(ActionType actionType, QueryFilter queryFilter,
                                           InsertionMode documentsMode, ConflictMode conflictMode,
                                           IdCollector insertedIds, IdCollector duplicatedIds,
                                           IdCollector modifiedIds) {
    // In apply-to-all mode the caller's insertedIds go into one of the inserter's three id slots
    // chosen by the conflict mode, and the other two get empty collectors; for example
    // OVERWRITE_EXISTING_DOCUMENTS puts insertedIds first.
    if (documentsMode == InsertionMode.APPLY_TO_ALL) {
      if (conflictMode == ConflictMode.SKIP_CONFLICTED_DOCUMENTS) {
        future = inserter.insert(tab.collection,
            IdCollector.empty(), insertedIds, IdCollector.empty(), queryFilter, actionType);
      } else if (conflictMode == ConflictMode.OVERWRITE_EXISTING_DOCUMENTS) {
        future = inserter.insert(tab.collection,
              insertedIds, IdCollector.empty(), IdCollector.empty(), queryFilter, actionType);
      } else if (conflictMode == ConflictMode.ALWAYS_INSERT_AS_NEW_DOCUMENTS) {
        future = inserter.insert(tab.collection,
              IdCollector.empty(), IdCollector.empty(), insertedIds, queryFilter, actionType);
      } else {
        // Unknown modes yield an already failed future rather than throwing, so the caller's
        // exceptionally handler sees the error.
        future = CompletableFuture.failedFuture(new RuntimeException("Not supported insertionModeForId : " + conflictMode));
      }
    } else if (documentsMode == InsertionMode.ONE_BY_ONE) {
      // One-by-one mode passes all three collectors through, in the order modified, inserted,
      // duplicated.
      future = inserter.insert(tab.collection,
            modifiedIds, insertedIds, duplicatedIds, queryFilter, actionType);
    } else {
      future = CompletableFuture.failedFuture(new RuntimeException("Not supported DocumentsInsertionMode : " + documentsMode));
    }
    return future;
  }


  public CompletableFuture insertAll(QueryFilter queryFilter, ActionType actionType) {
    // Passes empty collectors in all three id slots, leaving only the filter and action type.
    future = inserter.insert(tab.collection,
        IdCollector.empty(), IdCollector.empty(), IdCollector.empty(), queryFilter, actionType);
    return future;
  }

  public CompletableFuture insertSelected(InsertionMode documentsMode, ConflictMode conflictMode,
                                          IdCollector insertedIds, IdCollector duplicatedIds,
                                          IdCollector modifiedIds) {
    // Throws NullPointerException if setContext has not been called, since the context is read
    // without a check.
    future = insertWithModes(
            context.get().historyHandlerImpl,
            context.get().historyHandler,
            documentsMode, conflictMode,
            insertedIds, duplicatedIds, modifiedIds);
    return future;
  }


  public void cancel() {
    inserter.cancel();
  }


  public void setContext(InsertionContext context) {
    this.context.set(context);
  }
  
  
  public InsertionContext getContext() {
    return context.get();
  }

  public boolean isInserting() {
    // False before any insert has started and after the latest future completes, normally or
    // exceptionally.
    return future != null && !future.isDone();
  }

}
