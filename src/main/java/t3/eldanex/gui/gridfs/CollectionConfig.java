/*
 * In-place renaming for the files table. One TextCellEditor serves every row. Editing is offered
 * only for StoredFile rows while the tab is not read-only. The edited text goes to the tab's
 * renameFile.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

import t3.utils.gridfs.StoredFile;

/**
 * Renames a file by editing its name in the table.
 */
class CollectionConfig extends EditingSupport {

    final GridFsViewTab tab;
    private final TextCellEditor editor;

    CollectionConfig(GridFsViewTab tab, TableViewer viewer) {
        super(viewer);
        this.tab = tab;
        // The editor is created once, on the table itself, and reused for each cell edited.
        this.editor = new TextCellEditor(viewer.getTable());
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof StoredFile && !tab.isReadOnly();
    }

    @Override
    protected Object getValue(Object element) {
        String name = ((StoredFile) element).getName();
        // A file with no name opens the editor with empty text.
        return name == null ? "" : name;
    }

    @Override
    protected void setValue(Object element, Object value) {
        StoredFile file = (StoredFile) element;
        String name = (String) value;
        // An empty or unchanged name does not call renameFile, so clearing the text keeps the old
        // name.
        if (name == null || name.isEmpty() || name.equals(file.getName()))
            return;
        tab.renameFile(file, name);
    }
}
