/*
 * Passes the context menu's remove item to the tab's removeSelected, the same method the toolbar
 * remove button calls.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected files (context menu).
 */
class RemoveMenuListener extends SelectionAdapter {

    final GridFsViewTab tab;

    RemoveMenuListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.removeSelected();
    }
}
