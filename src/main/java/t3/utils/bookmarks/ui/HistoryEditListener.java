package t3.utils.bookmarks.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Edits the history tab's selected entry on double click. Single clicks and other mouse events do
 * nothing.
 */
class HistoryEditListener extends MouseAdapter {

    final HistoryTab historyTab;

    HistoryEditListener(HistoryTab historyTab) {
        this.historyTab = historyTab;
    }

    /**
     * Fire an "edit" action.
     *
     * @param event the event describing the mouse click
     */
    @Override
    public void mouseDoubleClick(final MouseEvent event) {
        this.historyTab.editSelected();
    }
}
