/*
 * Last-page handler: passes -1 to executeSearch, where the first page passes 0 and the next page a
 * skip.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the last page of files.
 */
class LastPageListener extends SelectionAdapter {

    final GridFsViewTab tab;

    LastPageListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.executeSearch(-1);
    }
}
