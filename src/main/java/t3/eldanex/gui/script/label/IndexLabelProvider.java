/*
 * Supplies a table column's cell text: the numeric index for an IndexedUnit row, and no text for
 * any other DisplayItem.
 */
package t3.eldanex.gui.script.label;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.script.model.DisplayItem;
import t3.eldanex.gui.script.model.IndexedUnit;

public class IndexLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        // Every element must be a DisplayItem, or this cast throws ClassCastException.
        DisplayItem di = (DisplayItem) element;
        if (di instanceof IndexedUnit) {
            return Integer.toString(((IndexedUnit) di).getIndex());
        }
        return null;
    }

    @Override
    public Color getForeground(Object element) {
        return super.getForeground(element);
    }
}
