/*
 * Opens the collection history tab when its button is pressed, refusing with a message for shared
 * connections. The button is disabled first to block repeated clicks and is re-enabled only when
 * opening fails, after which the user is told to try again later with the failure's message.
 */
package app.history.ui;

import java.util.concurrent.TimeoutException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.secure.store.StoreException;
import t3.utils.gui.dialogs.MessageDialogs;

class OpenTabListener extends SelectionAdapter {
  final HistoryTab tab;

  OpenTabListener(HistoryTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    tab.openTabButton.setEnabled(false);
    try {
      // A null connectionInfo skips the shared check and goes straight to opening the tab.
      if (tab.connectionInfo != null
        && SharedConnections.isShared(tab.connectionInfo.getConnectionSettings())) {
        MessageDialogs.showMessage(tab.getShell(),
                                           "Collection History tab",
                                           "Collection History is not available for shared connections.");
      } else {
        tab.openHistoryTab();
      }
    } catch (TimeoutException | StoreException | IllegalStateException ex) {
      tab.openTabButton.setEnabled(true);
      MessageDialogs
              .showMessage(tab.getShell(), "Collection History tab",
                                       "We can not open Collection History tab for this collection at the moment, please try to open it in a few moments"
                                               + ".\n" + ex.getMessage());
    }
  }
}
