/*
 * Supplies size-column text from the IndexItem's own string form of its size, which is kept apart
 * from the number used for sorting.
 */
package t3.eldanex.gui.indexes;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.indexes.model.IndexItem;

/**
 * The class that provides label text for index size cells.
 */
class SizeLabelProvider extends ColumnLabelProvider {

    final EditorSupportBase owner;

    SizeLabelProvider (EditorSupportBase owner) {
        this.owner = owner;
    }

    @Override
    public String getText (Object element) {
        // Any element that is not an IndexItem, such as a group row, gets an empty cell.
        String result = "";

        if (element instanceof IndexItem) {
            result = ((IndexItem) element).getSizeAsString();
        }

        return result;
    }
}
