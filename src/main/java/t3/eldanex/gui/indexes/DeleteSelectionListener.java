/*
 * Relays a selection event to the owner's deleteSelected call and does nothing with the event
 * itself.
 */
package t3.eldanex.gui.indexes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The class to handle deleting the selection.
 */
class DeleteSelectionListener extends SelectionAdapter {

    final EditorSupportBase owner;

    DeleteSelectionListener (EditorSupportBase owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The owner decides what is selected and deleted.
        owner.deleteSelected();
    }
}
