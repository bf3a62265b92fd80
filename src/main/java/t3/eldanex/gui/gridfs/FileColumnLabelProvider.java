package t3.eldanex.gui.gridfs;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.gridfs.StoredFile;

/**
 * A column of the files table: shows one property of each stored file, and nothing for other rows.
 */
abstract class FileColumnLabelProvider extends ColumnLabelProvider {

    final GridFsViewTab tab;

    FileColumnLabelProvider(GridFsViewTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object element) {
        // Rows that are not stored files get empty text, so subclasses only ever receive a
        // StoredFile.
        return element instanceof StoredFile ? getText((StoredFile) element) : "";
    }

    abstract String getText(StoredFile file);
}
