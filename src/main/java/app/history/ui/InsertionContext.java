/*
 * Holds, in final fields, what a history tab hands to HistoryInserter before a restore: the
 * collection configurations and comparison state used to build the restore dialog and job, the
 * query filter and action type for the insert, and the success and error callbacks run when the
 * insert future completes.
 */
package app.history.ui;

import java.util.function.Consumer;

import app.compare.config.CollectionConfig;
import app.compare.config.ComparisonConfig;
import t3.sync.ChangeSet;
import t3.sync.options.ActionType;
import t3.sync.options.QueryFilter;

class InsertionContext {
    
  final HistoryTab tab;
  final CollectionConfig firstCallable;
  final CollectionConfig secondCallable;
  final ComparisonConfig stateCallable;
  final ChangeSet cancelCallback;
  final Runnable onSuccess;
  /**
   * Receives the Throwable from the insert future's exceptionally stage.
   */
  final Consumer onError;
  final QueryFilter historyHandler;
  final ActionType historyHandlerImpl;
  
  public InsertionContext(HistoryTab tab, CollectionConfig firstCallable, 
                          CollectionConfig secondCallable, ComparisonConfig stateCallable,
                          ChangeSet cancelCallback, Runnable onSuccess, Consumer onError, 
                          QueryFilter historyHandler, ActionType historyHandlerImpl) {
    this.tab = tab;
    this.firstCallable = firstCallable;
    this.secondCallable = secondCallable;
    this.stateCallable = stateCallable;
    this.cancelCallback = cancelCallback;
    this.onSuccess = onSuccess;
    this.onError = onError;
    this.historyHandler = historyHandler;
    this.historyHandlerImpl = historyHandlerImpl;
  }
}
