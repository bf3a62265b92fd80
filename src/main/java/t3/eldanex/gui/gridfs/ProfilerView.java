/*
 * Supplies the size column: each file's length, turned into text by the tab's shared formatter.
 */
package t3.eldanex.gui.gridfs;

import t3.utils.gridfs.StoredFile;

/**
 * Shows the file size.
 */
class ProfilerView extends FileColumnLabelProvider {

    ProfilerView(GridFsViewTab tab) {
        super(tab);
    }

    @Override
    String getText(StoredFile file) {
        return tab.formatter.format(file.getLength());
    }
}
