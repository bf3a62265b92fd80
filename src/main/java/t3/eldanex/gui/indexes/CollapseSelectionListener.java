/*
 * Passes a selection event on to the owner's collapseSelected call. The event's own fields are
 * never read.
 */
package t3.eldanex.gui.indexes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The class to handle collapsing index groups.
 */
class CollapseSelectionListener extends SelectionAdapter {

    /**
     * The editor whose collapse action runs on each selection.
     */
    final EditorSupportBase owner;

    CollapseSelectionListener (EditorSupportBase owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.collapseSelected();
    }
}
