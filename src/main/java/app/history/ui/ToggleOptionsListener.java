/*
 * On selection, toggles the restore dialog's options and then its view, so both flip together.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleOptionsListener extends SelectionAdapter {
  final RestoreDocumentsDialog dialog;

  ToggleOptionsListener(RestoreDocumentsDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.optionsView.toggleOptions();
    dialog.optionsView.toggleView();
  }
}
