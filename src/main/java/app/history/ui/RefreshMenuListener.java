/*
 * Context-menu action that reloads the history: it takes the tab from its owning menu listener and
 * calls loadHistory on every selection.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reloads the history from the context menu.
 */
class RefreshMenuListener extends SelectionAdapter {
  final HistoryTab tab;

  RefreshMenuListener(ContextMenuListener owner) {
    this.tab = owner.tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    tab.loadHistory();
  }
}
