/*
 * Renders the colorable's name in the first table column, in the default text color while the
 * editor is enabled and in the editor's grey while it is disabled.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.widgets.LabelProviderBase;

class ColorableLabelProvider extends LabelProviderBase {

    final ColorSchemeEditor owner;

    ColorableLabelProvider(ColorSchemeEditor owner) {
        this.owner = owner;
    }

    public StyledString getStyledText(Object element) {
        if (element instanceof  ColorRow) {
            ColorRow row = (ColorRow) element;
            return new StyledString(row.getColorable().getDescription());
        }
        return new StyledString("");
    }

    @Override
    public Color getForeground(Object element) {
        if (!owner.enabled) {
            return owner.foregroundColor;
        }
        // Null lets the viewer use the table's default foreground.
        return null;
    }
}
