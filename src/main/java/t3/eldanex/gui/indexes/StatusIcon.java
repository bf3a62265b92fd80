package t3.eldanex.gui.indexes;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;

/**
 * Enum to track icons for the status of work.
 */
public enum StatusIcon {
    /**
     * Each image is fetched once, when the enum class loads, so the palette must be ready before
     * first use.
     */
    SUCCESS (ColorPalette.getImage(IconKey.Tick)),
    FAILED(ColorPalette.getImage(IconKey.Warning)),
    IN_PROGRESS (ColorPalette.getImage(IconKey.Info)),
    /**
     * IN_PROGRESS and INFO share the Info icon, so they look the same on screen.
     */
    INFO (ColorPalette.getImage(IconKey.Info)),
    ;
    Image image;

    StatusIcon(Image image) {
        this.image = image; 
    }

    /**
     * Returns the icon for this status.
     * @return  {@link Image}
     */
    public Image getIcon() {
        return image; 
    }
}
