/*
 * Moves the file table back one page by running the search again from an earlier skip.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.textinput.TextLimits;

/**
 * Shows the page of files before the one shown.
 */
class PrevPageListener extends SelectionAdapter {

    final GridFsViewTab tab;

    PrevPageListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        int skip = TextLimits.parseOrDefault(tab.skipText, tab.lastSkip);
        int limit = TextLimits.parseOrDefault(tab.limitText, tab.lastLimit);
        // Steps back by one page and stops at the start: skip 40 with limit 20 gives 20, and skip
        // 10 with limit 20 gives max(0, -10) = 0.
        tab.executeSearch(Math.max(0, skip - limit));
    }
}
