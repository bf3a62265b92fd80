/*
 * Forwards each selection event from the widget it is attached to
 * HistoryBookmarkWindow.onTabSelected, passing the event unchanged.
 */
package t3.utils.bookmarks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionForwarder extends SelectionAdapter {

    final HistoryBookmarkWindow handler;

    SelectionForwarder(HistoryBookmarkWindow handler) {
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        handler.onTabSelected(event);
    }
}
