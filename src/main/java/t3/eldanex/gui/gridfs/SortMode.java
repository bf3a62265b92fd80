package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the selected file with the default viewer (context menu).
 */
class SortMode extends SelectionAdapter {

    final GridFsViewTab tab;

    SortMode(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Same action as the toolbar's ViewFileListener.
        tab.viewSelected();
    }
}
