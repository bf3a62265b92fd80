/*
 * Supplies the name column of the GridFS file table: each file's name as its text, and the tab's
 * file icon only for StoredFile rows.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.graphics.Image;

import t3.utils.gridfs.StoredFile;

/**
 * Shows the file name, with the file icon.
 */
class NameLabelProvider extends FileColumnLabelProvider {

    NameLabelProvider(GridFsViewTab tab) {
        super(tab);
    }

    @Override
    String getText(StoredFile file) {
        return file.getName();
    }

    @Override
    public Image getImage(Object element) {
        return element instanceof StoredFile ? tab.fileIcon : null;
    }
}
