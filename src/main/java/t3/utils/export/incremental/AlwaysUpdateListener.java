/*
 * Selection listener that, on each selection event, sets the owning export options dialog's update
 * mode to always update by writing the dialog's field directly.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.UpdateMode;

class AlwaysUpdateListener extends SelectionAdapter
{
  final ExportOptionsDialog owner;

  AlwaysUpdateListener(ExportOptionsDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    owner.updateMode = UpdateMode.ALWAYS_UPDATE;
  }
}
