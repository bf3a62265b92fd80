/*
 * Renders each import-unit row from the GridLayoutBuilder element itself, which supplies the icon,
 * title, tooltip, and foreground and background colors. Every method casts the element, so an
 * element of any other type fails with a ClassCastException. Changing how a row looks therefore
 * means changing what that element returns.
 */
package t3.eldanex.gui.view;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

class ImportUnitLabelProvider extends ColumnLabelProvider {
    final UnitsProvider unitsProvider;

    ImportUnitLabelProvider(UnitsProvider unitsProvider) {
        this.unitsProvider = unitsProvider;
    }

    @Override
    public Image getImage(Object element) {
        GridLayoutBuilder wrapper = (GridLayoutBuilder) element;
        return wrapper.getIcon();
    }

    @Override
    public String getText(Object element) {
        GridLayoutBuilder wrapper = (GridLayoutBuilder) element;
        return wrapper.getTitle();
    }

    @Override
    public String getToolTipText(Object element) {
        GridLayoutBuilder wrapper = (GridLayoutBuilder) element;
        return wrapper.getTooltip();
    }

    @Override
    public Color getForeground(Object element) {
        GridLayoutBuilder wrapper = (GridLayoutBuilder) element;
        return wrapper.getForeground();
    }

    @Override
    public Color getBackground(Object element) {
        GridLayoutBuilder wrapper = (GridLayoutBuilder) element;
        return wrapper.getBackgroundColor();
    }
}
