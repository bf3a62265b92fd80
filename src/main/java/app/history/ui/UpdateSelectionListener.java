package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Keeps the update flag in step with the second box and re-checks the Enable button.
 */
class UpdateSelectionListener extends SelectionAdapter {
  final Button b1;
  final Button b2;
  final EnableHistoryDialog enableHistoryDialog;

  UpdateSelectionListener(EnableHistoryDialog enableHistoryDialog, Button b1, Button b2) {
    this.enableHistoryDialog = enableHistoryDialog;
    this.b1 = b1;
    this.b2 = b2;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    enableHistoryDialog.updateEnableState(b1, b2);
    // recordUpdate follows the second box, read after the click has already changed its selection.
    enableHistoryDialog.recordUpdate = b2.getSelection();
  }
}
