package t3.utils.bookmarks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Routes a SelectableList's SWT events back into it. Plain selection goes through the list's
 * selectionHandler; default selection goes to onDefaultSelected.
 */
class ListSelectionListener extends SelectionAdapter {

    final SelectableList list;

    ListSelectionListener(SelectableList list) {
        this.list = list;
    }

    /**
     * Forward a selection to the list.
     *
     * @param event the event describing the selection
     */
    @Override
    public void widgetSelected(final SelectionEvent event) {
        list.handleSelection(event, this.list.selectionHandler);
    }

    /**
     * Forward a default selection to the list.
     *
     * @param event the selection event
     */
    public void widgetDefaultSelected(final SelectionEvent event) {
        list.onDefaultSelected();
    }
}
