/*
 * Selection listener that empties the owning export options dialog's filter text field whenever
 * its widget reports a selection.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearTextListener extends SelectionAdapter
{
  final ExportOptionsDialog owner;

  ClearTextListener(ExportOptionsDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    owner.filterText.setText("");
  }
}
