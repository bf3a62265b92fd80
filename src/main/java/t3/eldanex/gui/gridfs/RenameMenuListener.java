package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Starts renaming the selected file in the table (context menu).
 */
class RenameMenuListener extends SelectionAdapter {

    final GridFsViewTab tab;

    RenameMenuListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Editing happens in the table cell rather than in a dialog.
        tab.renameSelected();
    }
}
