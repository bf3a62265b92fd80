/*
 * Turns any selection event into a call to the owner's copySelected. The event contents are
 * ignored.
 */
package t3.eldanex.gui.indexes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The selection listener that copies the selection.
 */
class CopySelectionListener extends SelectionAdapter {
    final EditorSupportBase owner;

    CopySelectionListener(EditorSupportBase owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The owner decides what is selected and copied.
        owner.copySelected();
    }
}
