/*
 * First-page handler: each selection calls the tab's executeSearch with 0 as the start.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the first page of files.
 */
class FirstPageListener extends SelectionAdapter {

    final GridFsViewTab tab;

    FirstPageListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.executeSearch(0);
    }
}
