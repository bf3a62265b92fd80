/*
 * Rebuilds the history table's context menu each time it opens, offering refresh, restore, remove
 * and empty-history items only when at least one row is selected. Each item's enabled state copies
 * a button on the tab at that moment, so the menu matches what the buttons allow right then, and
 * each item gets its own listener object.
 */
package app.history.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ColorMenuItem;
import t3.utils.keymap.ShortcutAction;
import t3.utils.shortcuts.ShortcutBinder;

class ContextMenuListener extends MenuAdapter {
  final Menu menu;
  final HistoryTab tab;

  ContextMenuListener(HistoryTab tab, Menu menu) {
    this.tab = tab;
    this.menu = menu;
  }

  @Override
  public void menuShown(MenuEvent e) {
    // the items are rebuilt every time the menu opens
    for (MenuItem i : menu.getItems()) {
      i.dispose();
    }

    // With no row selected the menu stays empty, since the old items were already disposed above.
    if (tab.table.getSelectionCount() == 0) {
      return;
    }
    
    ColorMenuItem miRefresh = new ColorMenuItem(menu, SWT.NONE);
    ShortcutBinder.bind(miRefresh,
                                          ShortcutAction.MAIN_MENU_VIEW_REFRESH_VIEW);
    miRefresh.setText("Refresh");
    miRefresh.setEnabled(tab.refreshButton.getEnabled());
    miRefresh.addSelectionListener(new RefreshMenuListener(this));

    ColorMenuItem miRestore = new ColorMenuItem(menu, SWT.NONE);
    miRestore.setText("Restore documents");
    miRestore.setEnabled(tab.restoreButton.getEnabled());
    // Enter is set directly as the accelerator rather than through ShortcutBinder.
    miRestore.setAccelerator(SWT.CR);
    miRestore.addSelectionListener(new RestoreMenuListener(this));

    ColorMenuItem remove = new ColorMenuItem(menu, SWT.NONE);
    remove.setText("Remove from history");
    // Enabled together with restore, since it takes the restore button's state.
    remove.setEnabled(tab.restoreButton.getEnabled());
    ShortcutBinder.bind(remove,
                                          ShortcutAction.GENERAL_REMOVE_ITEM);
    remove.addSelectionListener(new DialogHelper(this));

    ColorMenuItem miRemoveAll = new ColorMenuItem(menu, SWT.NONE);
    miRemoveAll.setText("Empty history");
    miRemoveAll.setEnabled(tab.emptyHistoryButton.getEnabled());
    miRemoveAll.setAccelerator(SWT.SHIFT | SWT.DEL);
    miRemoveAll.addSelectionListener(new ExportOptionsPage(this));

  }
}
