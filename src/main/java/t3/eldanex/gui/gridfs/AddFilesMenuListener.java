package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds files chosen in a file dialog (context menu).
 */
class AddFilesMenuListener extends SelectionAdapter {

    final GridFsViewTab tab;

    AddFilesMenuListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The listener keeps no state; all the work is done by the tab.
        tab.addFiles();
    }
}
