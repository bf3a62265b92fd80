/*
 * Rebuilds the export units panel's context menu every time it is shown, so item enablement
 * reflects the current selection. It creates edit, duplicate and remove items with icons and
 * shortcuts. Each item is wired to a listener that receives this object. All three items are
 * disabled when nothing is selected, and duplicate additionally requires canDuplicateUnits.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ColorMenuItem;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.keymap.ShortcutAction;
import t3.utils.shortcuts.ShortcutBinder;

class UnitContextMenuListener extends MenuAdapter
{
  private final Menu menu;
  final ExportUnitsPanel owner;

  public UnitContextMenuListener(ExportUnitsPanel owner, Menu menu)
  {
    this.owner = owner;
    this.menu = menu;
  }

  @Override
  public void menuShown(MenuEvent event)
  {
    // Old items are disposed first; otherwise each opening would append another copy of all three
    // items.
    MenuItem[] items = menu.getItems();
    for (MenuItem item : items) {
      item.dispose();
    }

    boolean empty = owner.viewer.getStructuredSelection().isEmpty();
    MenuItem item = new ColorMenuItem(menu, SWT.PUSH);
    item.setText("Edit selected units");
    item.addSelectionListener(new EditUnitsListener(this));
    // Edit uses Enter as its accelerator, while the other two items take their shortcuts from
    // ShortcutBinder actions.
    item.setAccelerator(SWT.CR);
    item.setImage(ColorPalette.getImage(IconKey.Edit));
    item.setEnabled(!empty);

    item = new ColorMenuItem(menu, SWT.PUSH);
    item.setText("Duplicate selected units");
    item.addSelectionListener(new DuplicateUnitsListener(this));
    ShortcutBinder.bind(item, ShortcutAction.EXPORT_CLONE_UNIT);
    item.setImage(ColorPalette.getImage(IconKey.Duplicate));
    // Duplicate needs both a non-empty selection and the panel's canDuplicateUnits approval.
    item.setEnabled(!empty && owner.canDuplicateUnits());

    item = new ColorMenuItem(menu, SWT.PUSH);
    item.setText("Remove selected units");
    item.addSelectionListener(new RemoveUnitsListener(this));
    ShortcutBinder.bind(item, ShortcutAction.GENERAL_REMOVE_ITEM);
    item.setImage(ColorPalette.getImage(IconKey.Delete));
    item.setEnabled(!empty);
  }
}
