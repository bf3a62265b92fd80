package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.MainWindow;

/**
 * Makes the tab's database the current one of the main window when the file table gets the focus.
 */
class ColorSelectionListener extends FocusAdapter {

    final GridFsViewTab tab;

    ColorSelectionListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Runs on every focus gain, so moving between tabs keeps the main window's current
        // connection and database in step.
        MainWindow.getInstance().setCurrentContext(tab.getConnectionId(), tab.getDatabaseName());
    }
}
