/*
 * Mouse listener that asks the owning export units panel to edit its currently selected units on
 * each double-click.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class EditOnDoubleClickListener extends MouseAdapter
{
  final ExportUnitsPanel owner;

  EditOnDoubleClickListener(ExportUnitsPanel owner)
  {
    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent event)
  {
    owner.editSelectedUnits();
  }
}
