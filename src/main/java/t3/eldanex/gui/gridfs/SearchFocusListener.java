package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import eldanex.gui.MainWindow;

/**
 * Makes the tab's database the current one of the main window when the search field gets the focus.
 */
class SearchFocusListener extends FocusAdapter {

    final GridFsViewTab tab;

    SearchFocusListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Keeps the main window's actions aimed at this tab's connection and database while a
        // search is typed.
        MainWindow.getInstance().setCurrentContext(tab.getConnectionId(), tab.getDatabaseName());
    }
}
