/*
 * Forwards any selection event to HistoryTab.restoreSelected without inspecting the event.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabActionListener extends SelectionAdapter {

  final HistoryTab tab;

  TabActionListener(HistoryTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    tab.restoreSelected();
  }
}
