package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the focused column of the selected files (context menu).
 */
class CopyMenuListener extends SelectionAdapter {

    final GridFsViewTab tab;

    CopyMenuListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The tab reads the selection and focused column at click time; this listener keeps no
        // state.
        tab.copySelectedValue();
    }
}
