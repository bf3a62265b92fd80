package t3.eldanex.gui.gridfs;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.gridfs.StoredFile;

/**
 * Shows the file name, with the file icon.
 */
class NameLabelProvider extends ColumnLabelProvider {

    final GridFsViewTab tab;

    NameLabelProvider(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof StoredFile))
            return "";
        StoredFile file = (StoredFile) element;
        return file.getName();
    }

    @Override
    public Image getImage(Object element) {
        return element instanceof StoredFile ? tab.fileIcon : null;
    }
}
