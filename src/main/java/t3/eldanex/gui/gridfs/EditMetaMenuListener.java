package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Edits the metadata of the selected file (context menu).
 */
class EditMetaMenuListener extends SelectionAdapter {

    /**
     * Same action as the toolbar's EditMetadataListener; both go through the tab.
     */
    final GridFsViewTab tab;

    EditMetaMenuListener(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Shares editMetadata with the toolbar's EditMetadataListener, so both entry points behave
        // alike.
        tab.editMetadata();
    }
}
