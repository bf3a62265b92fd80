/*
 * Toolbar handler: each selection calls the tab's saveSelectedToDisk; it holds no state but the
 * tab.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the selected files to a folder (toolbar).
 */
class ComboSelectionListener extends SelectionAdapter {

    final GridFsViewTab tab;

    ComboSelectionListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.saveSelectedToDisk();
    }
}
