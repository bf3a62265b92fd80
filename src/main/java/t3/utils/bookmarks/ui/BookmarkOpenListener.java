package t3.utils.bookmarks.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Calls openSelected on the HistoryTab it wraps on double click. Other mouse events do nothing.
 */
class BookmarkOpenListener extends MouseAdapter {

    final HistoryTab bookmarkTab;

    BookmarkOpenListener(HistoryTab historyTab) {
        this.bookmarkTab = historyTab;
    }

    /**
     * Fire an "open" action.
     *
     * @param event the event describing the mouse click
     */
    @Override
    public void mouseDoubleClick(final MouseEvent event) {
        this.bookmarkTab.openSelected();
    }
}
