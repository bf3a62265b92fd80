/*
 * Runs a waiting history restore when fired on the tab that is currently selected: it clears the
 * running flag, builds a job from the inserter's context and shows the restore dialog. On OK, the
 * chosen ids and modes go to insertSelected and the context's success or error callback runs when
 * the future finishes; on cancel the tab's buttons and status bar are reset.
 */
package app.history.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sync.job.JobBuilder;
import app.sync.job.JobContext;
import t3.utils.connman.ServerConnection;
import t3.utils.widgets.DisplayDpi;
import t3.utils.tabfolder.support.DockTabItem;

class RestoreListener extends SelectionAdapter {
  final ServerConnection connectionManager;
  final HistoryTab tab;

  RestoreListener(HistoryTab tab, ServerConnection connectionManager) {
    this.tab = tab;
    this.connectionManager = connectionManager;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Events arriving after the tab or its item is disposed are dropped.
    if (tab.isDisposed()) {
      return;
    }
    DockTabItem selectedTab = tab.getTabItem();
    if (!DisplayDpi.isDisposed(selectedTab)) {
      // only act when this tab is the selected one and a restore is waiting
      if (tab.getTabFolder().getSelectedItem().getTabControl().equals(selectedTab.getTabControl())
          && tab.historyInserter.isRunning()) {
        // Cleared before the dialog opens, so another event during the modal dialog finds nothing
        // waiting.
        tab.historyInserter.setRunning(false);
        JobContext jobContext = new JobBuilder()
                          .setSource(tab.historyInserter.getContext().stateCallable)
                          .setConnection(connectionManager)
                          .setQuery(tab.historyInserter.getContext().historyHandler)
                          .setAction(tab.historyInserter.getContext().historyHandlerImpl)
                          .build();
        RestoreDocumentsDialog dialog = new RestoreDocumentsDialog(tab.getShell(), tab.getCollectionInfo(), connectionManager,
                                                                           tab.historyInserter.getContext().firstCallable, tab.historyInserter.getContext().secondCallable, 
                                                                           jobContext, tab.getTabItem());
        if (dialog.open() == MessageDialog.OK) {
          // The callbacks run on whichever thread completes the future, and they read the context
          // again at that point rather than capturing it now.
          tab.historyInserter.insertSelected(dialog.getInsertionMode(), dialog.getConflictMode(), dialog.getInsertedIds(), dialog.getDuplicatedIds(), dialog.getModifiedIds())
          .thenAccept(v -> {
                       tab.historyInserter.getContext().onSuccess.run();
                     })
                     .exceptionally(ex -> {
                       tab.historyInserter.getContext().onError.accept(ex);
                       return null;
                     });
        } else {
          tab.restoreAllButton.setEnabled(true);      
          tab.statusBar.reset();
          tab.updateButtons();
        }
      }
    }
  }
}
