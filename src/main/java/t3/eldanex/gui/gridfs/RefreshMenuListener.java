/*
 * Runs the tab's current search again when its context menu item is chosen, the same runSearch
 * call the toolbar run button makes.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the search again (context menu).
 */
class RefreshMenuListener extends SelectionAdapter {

    final GridFsViewTab tab;

    RefreshMenuListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.runSearch();
    }
}
