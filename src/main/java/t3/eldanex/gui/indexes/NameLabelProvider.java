/*
 * Supplies name-column text for both row kinds: an index's name, or a group's name. The owner is
 * stored but not used.
 */
package t3.eldanex.gui.indexes;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.indexes.model.IndexGroup;
import t3.eldanex.gui.indexes.model.IndexItem;

/**
 * The class that provides label text for index name cells.
 */
class NameLabelProvider extends ColumnLabelProvider {

    final EditorSupportBase owner;


    NameLabelProvider (EditorSupportBase owner) {
        this.owner = owner;
    }

    @Override
    public String getText (Object element) {
        // Any element that is neither an IndexItem nor an IndexGroup gets an empty cell.
        String result = "";

        if (element instanceof IndexItem) {
            result = ((IndexItem) element).getName();
        } else if (element instanceof IndexGroup) {
            result = ((IndexGroup) element).getGroupName();
        }

        return result;
    }
}
