/*
 * Copies the state of the delete dialog's collection-history check box into that dialog's shared
 * CollectionHistorySupport through setRecordOperation each time the box is toggled. It reaches the
 * package-private collectionHistory field directly.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class DeleteHistoryListener
  extends SelectionAdapter
{
  final Button historyCheckbox;
  final DeleteDocumentsDialog dialog;
  
  DeleteHistoryListener(DeleteDocumentsDialog dialog, Button cb)
  {
    this.dialog = dialog;
    historyCheckbox = cb;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    dialog.collectionHistory
      .setRecordOperation(historyCheckbox.getSelection());
  }
}
