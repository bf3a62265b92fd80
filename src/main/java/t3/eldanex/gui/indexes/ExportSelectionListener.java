/*
 * Relays a selection event to the owner's exportSelected call and ignores the event's own data.
 */
package t3.eldanex.gui.indexes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The class to handle exporting the selection.
 */
class ExportSelectionListener extends SelectionAdapter {

    final EditorSupportBase owner;

    ExportSelectionListener (EditorSupportBase owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The owner decides what is selected and exported.
        owner.exportSelected();
    }
}
