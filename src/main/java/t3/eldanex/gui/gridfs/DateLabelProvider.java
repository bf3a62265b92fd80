/*
 * Upload date column: the tab's formatter turns each file's upload date into text.
 */
package t3.eldanex.gui.gridfs;

import t3.utils.gridfs.StoredFile;

/**
 * Shows when the file was uploaded.
 */
class DateLabelProvider extends FileColumnLabelProvider {

    DateLabelProvider(GridFsViewTab tab) {
        super(tab);
    }

    @Override
    String getText(StoredFile file) {
        return tab.formatter.format(file.getUploadDate());
    }
}
