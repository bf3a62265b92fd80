package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Cancels the running operation (the Cancel button of the status bar).
 */
class ExportOptionsPage extends SelectionAdapter {

    final GridFsViewTab tab;

    ExportOptionsPage(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Cancelling is left to the tab; this listener keeps no state of its own.
        tab.cancelOperation();
    }
}
