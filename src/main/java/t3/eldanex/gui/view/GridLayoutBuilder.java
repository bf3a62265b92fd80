package t3.eldanex.gui.view;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * An import unit as a list shows it: icon, title, tooltip and colours.
 */
interface GridLayoutBuilder {
    /**
     * What a list needs to draw one unit.
     */
    Image getIcon();

    String getTitle();

    String getTooltip();

    Color getForeground();

    Color getBackgroundColor();
}
