/*
 * Copies the state of AddElementDialog's collection-history check box into that dialog's shared
 * CollectionHistorySupport through setRecordOperation each time the box is toggled. It reads the
 * dialog's package-private collectionHistory field directly.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class UpdateHistoryListener
  extends SelectionAdapter
{
  final Button historyCheckbox;
  final AddElementDialog dialog;
  
  UpdateHistoryListener(AddElementDialog dialog, Button cb)
  {
    this.dialog = dialog;
    historyCheckbox = cb;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    dialog.collectionHistory.setRecordOperation(historyCheckbox.getSelection());
  }
}
