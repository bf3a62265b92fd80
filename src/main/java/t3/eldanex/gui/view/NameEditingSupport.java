/*
 * Lets a field be renamed in place in the name column. Only field rows can be edited, and one text
 * editor built on the tree is shared by every row.
 */
package t3.eldanex.gui.view;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Renames a field in place in the name column.
 */
class NameEditingSupport extends EditingSupport {
    final FieldTreeView view;
    private final TextCellEditor editor;

    NameEditingSupport(FieldTreeView view, TreeViewer viewer) {
        super(viewer);
        this.view = view;
        this.editor = new TextCellEditor(viewer.getTree());
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof FieldNode;
    }

    @Override
    protected Object getValue(Object element) {
        // The editor opens with the field's current name.
        return ((FieldNode) element).key;
    }

    @Override
    protected void setValue(Object element, Object value) {
        FieldNode field = (FieldNode) element;
        // Confirming the name unchanged calls no handler. A changed name is passed to the view's
        // rename handler along with the owning object.
        if (!field.key.equals(value)) {
            view.renameHandler.rename(field.content, field.key, value);
        }
    }
}
