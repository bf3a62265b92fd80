package t3.eldanex.gui.indexes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The standard selection listener that sets the status line to tell what
 * item is selected.
 */
class NameSelectionListener extends SelectionAdapter {
    final EditorSupportBase owner;

    NameSelectionListener(EditorSupportBase owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Set the status line to the selected index name.
        owner.setStatus(null != owner.selectedIndex ? owner.selectedIndex.getName() : "");
    }
}
