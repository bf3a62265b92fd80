/*
 * Adapts an SWT selection to the stored Consumer callback. The callback always receives null
 * rather than the event, so callbacks must ignore their argument.
 */
package t3.utils.bookmarks.ui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarSelectionListener extends SelectionAdapter {

    final BookmarkToolBar toolbar;
    final Consumer callback;

    ToolbarSelectionListener(BookmarkToolBar toolbar, Consumer callback) {
        this.toolbar = toolbar;
        this.callback = callback;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        callback.accept(null);
    }
}
