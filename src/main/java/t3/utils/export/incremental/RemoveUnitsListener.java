package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Remove selected units" item of the units list's context menu.
 */
class RemoveUnitsListener extends SelectionAdapter
{
  final UnitContextMenuListener menu;

  RemoveUnitsListener(UnitContextMenuListener menu)
  {
    this.menu = menu;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    // Removes every selected unit; the rest are renumbered and rejoined to shared files.
    menu.owner.removeSelectedUnits();
  }
}
