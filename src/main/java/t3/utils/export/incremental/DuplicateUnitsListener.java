package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Duplicate selected units" item of the units list's context menu.
 */
class DuplicateUnitsListener extends SelectionAdapter
{
  final UnitContextMenuListener menu;

  DuplicateUnitsListener(UnitContextMenuListener menu)
  {
    this.menu = menu;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    // Works on the rows that are selected when the item is chosen.
    menu.owner.duplicateSelectedUnits();
  }
}
