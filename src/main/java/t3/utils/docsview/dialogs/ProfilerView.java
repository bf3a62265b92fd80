package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Puts the predefined query chosen in the delete dialog's preset combo into its query editor.
 */
class ProfilerView
  extends SelectionAdapter
{
  final DeleteDocumentsDialog dialog;
  
  ProfilerView(DeleteDocumentsDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Runs on each selection event; nothing from the event is passed on.
    dialog.applyPresetQuery();
  }
}
