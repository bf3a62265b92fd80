/*
 * Pops up a prepared menu as a drop-down under a toolbar item when that item is clicked.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Opens the settings menu below its toolbar button.
 */
class SettingsListener extends SelectionAdapter {

    final GridFsViewTab tab;
    final ToolItem item;
    final ToolBar toolBar;
    final Menu menu;

    SettingsListener(GridFsViewTab tab, ToolItem item, ToolBar toolBar, Menu menu) {
        this.tab = tab;
        this.item = item;
        this.toolBar = toolBar;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The item's bounds are relative to the toolbar, so its bottom-left corner is converted to
        // screen coordinates: an item at x 30, y 0 and height 24 gives toolbar point (30, 24)
        // mapped to the display.
        Rectangle bounds = item.getBounds();
        Point location = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
        menu.setLocation(location);
        menu.setVisible(true);
    }
}
