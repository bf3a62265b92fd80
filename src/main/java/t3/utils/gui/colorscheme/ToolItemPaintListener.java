/*
 * Restores or greys the icons of the editor's tool items each time the tool bar paints. It uses
 * the map from item to icon key that was built when the tool bar was created.
 */
package t3.utils.gui.colorscheme;

import java.util.Map;
import java.util.Set;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.widgets.TextFactory;

class ToolItemPaintListener implements PaintListener {

    final Map itemColors;
    final ColorSchemeEditor owner;

    ToolItemPaintListener(ColorSchemeEditor owner, Map itemColors) {
        this.owner = owner;
        this.itemColors = itemColors;
    }

    @Override
    public void paintControl(PaintEvent e) {
        Set<Map.Entry> entries = itemColors.entrySet();
        for (Map.Entry entry : entries) {
            ToolItem item = (ToolItem) entry.getKey();
            IconKey key = (IconKey) entry.getValue();
            // disabled items get a greyed-out icon, enabled ones their regular icon
            if (!item.isEnabled() && item.getImage() != null) {
                item.setImage(TextFactory.toDisabledImage(item.getImage()));
            }
            else {
                item.setImage(ColorPalette.getImage(key));
            }
        }
    }
}
