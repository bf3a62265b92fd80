package t3.utils.bookmarks.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Opens the history tab's selected entry on double click. Single clicks and other mouse events do
 * nothing.
 */
class HistoryOpenListener extends MouseAdapter {

    final HistoryTab historyTab;

    HistoryOpenListener(HistoryTab historyTab) {
        this.historyTab = historyTab;
    }

    /**
     * Fire an "open" action.
     *
     * @param event the event describing the mouse click
     */
    @Override
    public void mouseDoubleClick(final MouseEvent event) {
        this.historyTab.openSelected();
    }

}
