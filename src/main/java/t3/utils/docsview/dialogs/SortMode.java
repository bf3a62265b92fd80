package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Puts the predefined query chosen in the update dialog's preset combo into its query editor.
 */
class SortMode
  extends SelectionAdapter
{
  final UpdateDocumentsDialog dialog;
  
  SortMode(UpdateDocumentsDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Called on every selection in the preset combo.
    dialog.applyPresetQuery();
  }
}
