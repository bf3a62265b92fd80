package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switches the update dialog between a simple update and an aggregation pipeline update.
 */
class CycleException
  extends SelectionAdapter
{
  final UpdateDocumentsDialog dialog;
  
  CycleException(UpdateDocumentsDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    // Runs on each selection event; nothing from the event is passed on.
    dialog.onUpdateModeChanged();
  }
}
