package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.MainWindow;

/**
 * Shows the selection in the status bar and lets the main window update its GridFS actions.
 */
class SelectionChangeListener extends SelectionAdapter {

    final GridFsViewTab tab;

    SelectionChangeListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.updateStatusLabel();
        // The main window's GridFS actions depend on this selection, so they refresh on every
        // change.
        MainWindow.getInstance().updateActions();
    }
}
