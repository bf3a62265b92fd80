/*
 * Base column label provider that dims greyed rows. Every element must be a DatasetRow, or
 * getForeground throws ClassCastException. A greyed row uses the table's foreground with alpha
 * 100, and other rows return null for the default colour.
 */
package t3.eldanex.gui.view;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.utils.gui.ThemeColors;
import t3.utils.model.DatasetRow;

abstract class GreyedLabelProvider extends ColumnLabelProvider {
    final TreeViewHolder owner;

    GreyedLabelProvider(TreeViewHolder owner) {

        this.owner = owner;
    }

    @Override
    public Color getForeground(Object element) {
        boolean greyed = ((DatasetRow) element).isGreyed();
        if (greyed) {
            return ThemeColors.withAlpha(owner.view.viewer.getTable().getForeground(), 100);
        } else {
            return null;
        }
    }
}
