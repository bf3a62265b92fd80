/*
 * Forwards any selection event to the history tab's emptyHistory, ignoring the event's details.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearHistoryListener extends SelectionAdapter {
  final HistoryTab tab;

  ClearHistoryListener(HistoryTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    tab.emptyHistory();
  }
}
