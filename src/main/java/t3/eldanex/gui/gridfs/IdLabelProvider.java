/*
 * Id column: each file's id turned into text by the tab's formatter.
 */
package t3.eldanex.gui.gridfs;

import t3.utils.gridfs.StoredFile;

/**
 * Shows the file id.
 */
class IdLabelProvider extends FileColumnLabelProvider {

    IdLabelProvider(GridFsViewTab tab) {
        super(tab);
    }

    @Override
    String getText(StoredFile file) {
        return tab.formatter.format(file.getId());
    }
}
