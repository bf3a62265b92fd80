package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Edit selected units" item of the units list's context menu.
 */
class EditUnitsListener extends SelectionAdapter
{
  final UnitContextMenuListener menu;

  EditUnitsListener(UnitContextMenuListener menu)
  {
    this.menu = menu;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    // Only the first selected unit is edited, and it leaves the list first.
    menu.owner.editSelectedUnits();
  }
}
