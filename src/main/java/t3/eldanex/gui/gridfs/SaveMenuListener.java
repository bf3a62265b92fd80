package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the selected files to a folder (context menu).
 */
class SaveMenuListener extends SelectionAdapter {

    final GridFsViewTab tab;

    SaveMenuListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Acts on the whole selection, not only on the focused row.
        tab.saveSelectedToDisk();
    }
}
