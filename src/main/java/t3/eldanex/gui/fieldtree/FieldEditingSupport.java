/*
 * Lets the field tree start editing on extracted field nodes, except _id and unwind children. The
 * edit is handed to ExtractorView.editSelectedField rather than to a JFace cell editor.
 */
package t3.eldanex.gui.fieldtree;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

import t3.eldanex.gui.fieldtree.nodes.ExtractedFieldNode;

class FieldEditingSupport extends EditingSupport {

    FieldEditingSupport(ExtractorView extractorView, ColumnViewer fieldTreeViewer) {
        super(fieldTreeViewer);
        owner = extractorView;
    }
    final ExtractorView owner;

    protected CellEditor getCellEditor(Object element) {
        owner.editSelectedField();
        // Returning null makes JFace open no in-place editor, so this call only triggers the
        // owner's own editing.
        return null;
    }

    /**
     * @return always null; there is no initial value.
     */
    @Override
    protected Object getValue(Object element) {
        return null;
    }

    @Override
    protected void setValue(Object element, Object userInputValue) {
        //Not used.
    }

    @Override
    protected boolean canEdit(Object element) {
            return element instanceof ExtractedFieldNode
                   && !((ExtractedFieldNode) element).getFieldPath().equals("_id")
                   && !((ExtractedFieldNode) element).isUnwindChild();
    }
}
