/*
 * Gives a column both the hover text and the styled cell text of each DisplayItem. Through
 * IStyledLabelProvider it can be wrapped by a DelegatingStyledCellLabelProvider.
 */
package t3.eldanex.gui.script.label;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.script.model.DisplayItem;

public class TooltipLabelProvider extends ColumnLabelProvider
        implements IStyledLabelProvider {
    @Override
    public String getToolTipText(Object element) {
        DisplayItem di = (DisplayItem) element;
        return di.getTooltipText();
    }

    @Override
    public Color getForeground(Object element) {
        return super.getForeground(element);
    }

    /**
     * For an IndexedUnit this is the styled text of the unit's data source.
     */
    @Override
    public StyledString getStyledText(Object element) {
        DisplayItem di = (DisplayItem) element;
        return di.getStyledText();
    }
}
