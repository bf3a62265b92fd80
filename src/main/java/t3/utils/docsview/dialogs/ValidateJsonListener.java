package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the update dialog's check of its query and update JSON.
 */
class ValidateJsonListener
  extends SelectionAdapter
{
  final UpdateDocumentsDialog dialog;
  
  ValidateJsonListener(UpdateDocumentsDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Runs on every press and checks both the query and the update text.
    dialog.validateJsons();
  }
}
