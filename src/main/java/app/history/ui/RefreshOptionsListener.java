/*
 * On selection, makes the restore dialog's options view refresh its options and then its view, in
 * that order.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshOptionsListener extends SelectionAdapter {
      final RestoreDocumentsDialog dialog;

  RefreshOptionsListener(RestoreDocumentsDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.optionsView.refreshOptions();
    dialog.optionsView.refreshView();
  }
}
