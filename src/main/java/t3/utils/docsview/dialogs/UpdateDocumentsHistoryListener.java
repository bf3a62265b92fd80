package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Copies the update dialog's history checkbox into its history settings on every toggle.
 */
class UpdateDocumentsHistoryListener
  extends SelectionAdapter
{
  final Button historyCheckbox;
  final UpdateDocumentsDialog dialog;
  
  UpdateDocumentsHistoryListener(UpdateDocumentsDialog dialog, Button cb)
  {
    this.dialog = dialog;
    historyCheckbox = cb;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Reads the checkbox when the event fires, so the setting follows its current state, including
    // a toggle back off.
    dialog.collectionHistory.setRecordOperation(historyCheckbox.getSelection());
  }
}
