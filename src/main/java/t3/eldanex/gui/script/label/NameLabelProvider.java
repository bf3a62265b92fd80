/*
 * Shows each DisplayItem's display name as the column text. For an IndexedUnit this is the
 * target's description, its invalid path, or an empty string.
 */
package t3.eldanex.gui.script.label;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.script.model.DisplayItem;

public class NameLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        DisplayItem di = (DisplayItem) element;
        return di.getDisplayName();
    }

    @Override
    public Color getForeground(Object element) {
        return super.getForeground(element);
    }
}
