/*
 * Renders the color column of the editor table: the option's name, its swatch icon, and text drawn
 * in the option's own color. While the owning editor is disabled it shows the editor's disabled
 * icon and grey text instead.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ThemeColors;
import t3.utils.widgets.LabelProviderBase;

class ColorOptionLabelProvider extends LabelProviderBase {

    final ColorSchemeEditor owner;

    ColorOptionLabelProvider(ColorSchemeEditor owner) {
        this.owner = owner;
    }

    public StyledString getStyledText(Object element) {
        if (element instanceof ColorRow) {
            ColorRow row = (ColorRow) element;
            return new StyledString(row.getOption().getDescription());
        }
        // Elements that are not rows get empty text and a null image and foreground, leaving the
        // table's defaults.
        return new StyledString("");
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof ColorRow) {
            ColorRow row = (ColorRow) element;
            return owner.enabled ? row.getOption().getIcon() :
                    owner.disabledIcon;
        }
        return null;
    }

    @Override
    public Color getForeground(Object element) {
        if (element instanceof ColorRow) {
            ColorRow row = (ColorRow) element;
            // The color comes from getRGB, so a preset's text follows the light or dark theme that
            // is active when the row is painted.
            return owner.enabled ? ThemeColors.getColor(row.getOption().getRGB()) :
                    owner.foregroundColor;
        }
        return null;
    }

}
