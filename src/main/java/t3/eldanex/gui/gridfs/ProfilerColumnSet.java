/*
 * Makes the file table a drag source that hands out the names of the selected files as plain text.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.gridfs.StoredFile;

/**
 * Drags the names of the selected files out of the table as text, one per line.
 */
class ProfilerColumnSet extends DragSourceAdapter {

    final GridFsViewTab tab;

    ProfilerColumnSet(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        // A drag only starts when at least one row is selected.
        event.doit = tab.viewer.getTable().getSelectionCount() > 0;
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        // Only the text type is filled; any other requested type gets no data.
        if (!TextTransfer.getInstance().isSupportedType(event.dataType))
            return;
        StringBuilder names = new StringBuilder();
        for (TableItem item : tab.viewer.getTable().getSelection()) {
            if (item.getData() instanceof StoredFile) {
                // Joins the names with newlines and adds no trailing one, so selecting a.txt and
                // b.png gives "a.txt\nb.png"; rows whose data is not a StoredFile are skipped.
                if (names.length() > 0)
                    names.append('\n');
                names.append(((StoredFile) item.getData()).getName());
            }
        }
        event.data = names.toString();
    }
}
