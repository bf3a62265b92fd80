package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switches between ascending and descending order and searches again.
 */
class SortToggleListener extends SelectionAdapter {

    final GridFsViewTab tab;

    SortToggleListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Negates sortOrder, so a value of 1 becomes -1 and back, then runs the search again so
        // the new order applies.
        tab.setSortOrder(-tab.sortOrder);
        tab.runSearch();
    }
}
