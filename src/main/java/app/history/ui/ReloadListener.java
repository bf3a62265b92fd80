/*
 * On selection, reloads the restore dialog's options and then reloads the options view, in that
 * order.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener extends SelectionAdapter {
    final RestoreDocumentsDialog dialog;

  ReloadListener(RestoreDocumentsDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.optionsView.reloadOptions();
    dialog.optionsView.reloadView();
  }
}
