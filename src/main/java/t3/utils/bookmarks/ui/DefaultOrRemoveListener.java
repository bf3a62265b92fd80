/*
 * Relays clicks on the toolbar's second button to the callback the toolbar was given for it. In
 * bookmark mode this button is "Set default" and in history mode it is "Remove selected".
 */
package t3.utils.bookmarks.ui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DefaultOrRemoveListener extends SelectionAdapter {

    final Consumer onDefaultOrRemove;

    final BookmarkToolBar toolBar;

    DefaultOrRemoveListener(final BookmarkToolBar toolBar, final Consumer onDefaultOrRemove) {
        this.toolBar = toolBar;
        this.onDefaultOrRemove = onDefaultOrRemove;
    }

    /**
     * Forward user selection to listeners.
     *
     * @param event the event describing the event
     */
    @Override
    public void widgetSelected(final SelectionEvent event) {
        // The callback always receives null; nothing from the selection event is passed on.
        onDefaultOrRemove.accept(null);
    }
}
