/*
 * Supplies cell text from an IndexItem's detail. The owner is stored but not used here.
 */
package t3.eldanex.gui.indexes;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.indexes.model.IndexItem;

/**
 * The class that provides label text for index details cells.
 */
class DetailLabelProvider extends ColumnLabelProvider {

    final EditorSupportBase owner;


    DetailLabelProvider (EditorSupportBase owner) {
        this.owner = owner;
    }

    @Override
    public String getText (Object element) {
        // Any element that is not an IndexItem, such as a group row, gets an empty cell.
        String result = "";

        if (element instanceof IndexItem) {
            result = ((IndexItem) element).getDetail();
        }

        return result;
    }
}
