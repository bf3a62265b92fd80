package app.utils.document;

import org.eclipse.swt.graphics.Color;

/**
 * A colour kept on a field as an extra, shown as the field's foreground.
 */
public class ColorAttribute {
    private final Color color;

    /**
     * The colour is only kept; nothing here disposes it.
     */
    public ColorAttribute(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
