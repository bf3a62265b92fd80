/*
 * Next-page handler: reads skip and limit from the tab's text fields, falling back to the last
 * used values, and searches from their sum.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.textinput.TextLimits;

/**
 * Shows the page of files after the one shown.
 */
class CustomColorListener extends SelectionAdapter {

    final GridFsViewTab tab;

    CustomColorListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        int skip = TextLimits.parseOrDefault(tab.skipText, tab.lastSkip);
        int limit = TextLimits.parseOrDefault(tab.limitText, tab.lastLimit);
        // For example, skip 50 and limit 50 start the search at 100.
        tab.executeSearch(skip + limit);
    }
}
