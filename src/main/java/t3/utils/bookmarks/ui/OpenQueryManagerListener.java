/*
 * Relays clicks on the "Open Query Manager" button to its callback. The toolbar creates and wires
 * that button only in bookmark mode.
 */
package t3.utils.bookmarks.ui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenQueryManagerListener extends SelectionAdapter {

    final Consumer onQueryManager;

    final BookmarkToolBar toolBar;

    OpenQueryManagerListener(BookmarkToolBar toolBar, Consumer consumer) {
        this.toolBar = toolBar;
        this.onQueryManager = consumer;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // As with the other toolbar buttons, the callback gets null instead of the event.
        onQueryManager.accept(null);
    }

}
