/*
 * Context-menu listener that asks the history tab to empty its history, which the tab confirms
 * with the user first.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Empties the history from the context menu.
 */
class ExportOptionsPage extends SelectionAdapter {
  final HistoryTab tab;

  ExportOptionsPage(ContextMenuListener owner) {
    this.tab = owner.tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    tab.emptyHistory();
  }
}
