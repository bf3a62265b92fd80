/*
 * Relays a selection event to the owner's expandSelected call. The event's own contents are
 * ignored.
 */
package t3.eldanex.gui.indexes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The class to handle expanding index groups.
 */
class ExpandSelectionListener extends SelectionAdapter {

    final EditorSupportBase owner;

    ExpandSelectionListener (EditorSupportBase owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The owner decides what is selected and expanded.
        owner.expandSelected();
    }
}
