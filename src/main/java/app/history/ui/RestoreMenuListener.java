package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Restores the selected changes from the context menu.
 */
class RestoreMenuListener extends SelectionAdapter {
  final HistoryTab tab;

  RestoreMenuListener(ContextMenuListener owner) {
    // The tab is read from the owner once, when this listener is built.
    this.tab = owner.tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    tab.restoreSelected();
  }
}
