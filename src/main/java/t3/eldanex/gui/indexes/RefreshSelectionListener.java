/*
 * Relays a selection event to the owner's refreshIndexes call. The event's own data is ignored.
 */
package t3.eldanex.gui.indexes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The class to handle indexes refresh.
 */
class RefreshSelectionListener extends SelectionAdapter {

    final EditorSupportBase owner;

    RefreshSelectionListener (EditorSupportBase owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The owner decides what a refresh reloads.
        owner.refreshIndexes();
    }
}
