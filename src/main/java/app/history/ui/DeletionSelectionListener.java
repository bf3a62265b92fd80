/*
 * Keeps the enable-history dialog in step with its deletion check box: every toggle re-checks
 * whether the Enable button may stay active and copies the box's state into recordDeletion.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class DeletionSelectionListener extends SelectionAdapter {
  final Button b1;
  final Button b2;
  final EnableHistoryDialog enableHistoryDialog;
  
  DeletionSelectionListener(EnableHistoryDialog enableHistoryDialog, Button b1, Button b2) {
    this.enableHistoryDialog = enableHistoryDialog;
    this.b1 = b1;
    this.b2 = b2;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    enableHistoryDialog.updateEnableState(b1, b2);
    enableHistoryDialog.recordDeletion = b1.getSelection();
  }
}
