package t3.utils.bookmarks.ui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes a click on the toolbar's first button, Save as or Edit, to onSave with null. The event
 * itself is not forwarded.
 */
class SaveButtonListener extends SelectionAdapter {

    final Consumer onSave;

    final BookmarkToolBar toolBar;

    SaveButtonListener(final BookmarkToolBar toolBar, final Consumer onSave) {
        this.toolBar = toolBar;
        this.onSave = onSave;
    }

    /**
     * Forward user selection to listeners.
     *
     * @param event the event describing the event
     */
    @Override
    public void widgetSelected(final SelectionEvent event) {
        onSave.accept(null);
    }
}
