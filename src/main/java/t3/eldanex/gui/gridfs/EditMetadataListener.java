/*
 * Toolbar handler that calls the tab's editMetadata on each selection, the same call
 * EditMetaMenuListener makes.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Edits the metadata of the selected file (toolbar).
 */
class EditMetadataListener extends SelectionAdapter {

    final GridFsViewTab tab;

    EditMetadataListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.editMetadata();
    }
}
