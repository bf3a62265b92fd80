package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds files chosen in a file dialog (the Add toolbar button).
 */
class EditorSupportBase extends SelectionAdapter {

    final GridFsViewTab tab;

    EditorSupportBase(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // This is the toolbar's Add entry; the file dialog and the options are left to the tab.
        tab.addFiles();
    }
}
