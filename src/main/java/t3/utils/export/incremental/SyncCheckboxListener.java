/*
 * Selection listener that copies the sync checkbox state of the export options dialog into its
 * syncEnabled field each time the checkbox reports a selection.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SyncCheckboxListener extends SelectionAdapter
{
  final ExportOptionsDialog owner;

  SyncCheckboxListener(ExportOptionsDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    owner.syncEnabled = owner.syncCheckbox.getSelection();
  }
}
