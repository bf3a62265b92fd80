/*
 * Labels column-reference cells with the column's display name, or with a click-to-select prompt
 * when no name is set.
 */
package t3.eldanex.gui.view;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.datasets.ColumnRef;

class ColumnSelectLabelProvider extends ColumnLabelProvider {
    final CheckableItem owner;

    ColumnSelectLabelProvider(CheckableItem owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        // Elements must be ColumnRef, because any other type fails this cast.
        ColumnRef ref = (ColumnRef) element;
        String value = ref.getDisplayName();
        return value != null ? value : "(click here to select column)";
    }

}
