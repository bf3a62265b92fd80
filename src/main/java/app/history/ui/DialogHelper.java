package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected changes from the history, from the context menu.
 */
class DialogHelper extends SelectionAdapter {
  final HistoryTab tab;

  DialogHelper(ContextMenuListener owner) {
    this.tab = owner.tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // removeSelected does nothing for an empty selection and asks before removing.
    tab.removeSelected();
  }
}
