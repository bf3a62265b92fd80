package t3.eldanex.gui.gridfs;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.gridfs.StoredFile;

/**
 * Shows the file id.
 */
class IdLabelProvider extends ColumnLabelProvider {

    final GridFsViewTab tab;

    IdLabelProvider(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof StoredFile))
            return "";
        StoredFile file = (StoredFile) element;
        return tab.formatter.format(file.getId());
    }
}
