package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Opens a file with the default viewer when it is double-clicked.
 */
class DpiUtil extends MouseAdapter {

    final GridFsViewTab tab;

    DpiUtil(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        // Uses the current selection, not the clicked point.
        tab.viewSelected();
    }
}
