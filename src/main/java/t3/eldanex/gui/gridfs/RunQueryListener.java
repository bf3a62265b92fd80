/*
 * Runs the tab's search again from its toolbar button through runSearch, as the context menu
 * refresh item also does.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the search again (toolbar).
 */
class RunQueryListener extends SelectionAdapter {

    final GridFsViewTab tab;

    RunQueryListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.runSearch();
    }
}
