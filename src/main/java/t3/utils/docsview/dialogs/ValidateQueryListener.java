package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the delete dialog's check of its query JSON.
 */
class ValidateQueryListener
  extends SelectionAdapter
{
  final DeleteDocumentsDialog dialog;
  
  ValidateQueryListener(DeleteDocumentsDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Runs on every press and checks only the delete dialog's query text.
    dialog.validateQuery();
  }
}
