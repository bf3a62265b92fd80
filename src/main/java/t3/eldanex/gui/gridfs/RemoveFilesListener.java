/*
 * Passes a click on the toolbar remove button to the tab's removeSelected, which the context
 * menu's remove item also calls.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected files (toolbar).
 */
class RemoveFilesListener extends SelectionAdapter {

    final GridFsViewTab tab;

    RemoveFilesListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.removeSelected();
    }
}
