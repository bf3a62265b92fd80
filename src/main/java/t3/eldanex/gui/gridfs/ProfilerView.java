package t3.eldanex.gui.gridfs;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.gridfs.StoredFile;

/**
 * Shows the file size.
 */
class ProfilerView extends ColumnLabelProvider {

    final GridFsViewTab tab;

    ProfilerView(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof StoredFile))
            return "";
        StoredFile file = (StoredFile) element;
        return tab.formatter.format(file.getLength());
    }
}
