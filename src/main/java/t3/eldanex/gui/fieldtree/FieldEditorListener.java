/*
 * Watches a cell editor opened on a tree item and reacts to its outcome through the owner's
 * extractorView. An applied edit runs onFieldsChanged only if the value changed. A cancel removes
 * a still-unnamed DocumentArray from its parent and from addedFields, then clears the editing flag
 * and refreshes the tree.
 */
package t3.eldanex.gui.fieldtree;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.ICellEditorListener;

import app.utils.document.DocumentArray;

class FieldEditorListener implements ICellEditorListener {
    boolean valueChanged;
    final Object editedItem;
    final CellEditorContext owner;

    FieldEditorListener(CellEditorContext newFieldDialogPart, Object vv) {
        this.owner = newFieldDialogPart;
        editedItem = vv;
        valueChanged = false;
    }

    public void applyEditorValue() {
        if(valueChanged) {
            owner.extractorView.onFieldsChanged.run();
        }
    }
    public void cancelEditor() {
        var arrayToDelete = (DocumentArray) editedItem;
        if(Strings.isNullOrEmpty(arrayToDelete.getName())) {
            DocumentArray parent = (DocumentArray)(arrayToDelete.getParentDocument());
            parent.removeChild(arrayToDelete);
            owner.extractorView.addedFields.remove(editedItem);
        }
        owner.extractorView.editing = false;
        owner.extractorView.refreshFieldTree();
    }

    public void editorValueChanged(boolean oldValidState, boolean newValidState) {
        valueChanged = true;
    }
}
