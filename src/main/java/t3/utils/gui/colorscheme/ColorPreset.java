/*
 * Fixed set of named colors, each with one RGB for light themes and one for dark themes; getRGB
 * picks between them from the current theme on every call. Icons are fetched through a supplier
 * when asked for, not when the enum is initialised. Presets are stored by constant name, which
 * ColorOption.fromMap reads back with valueOf.
 */
package t3.utils.gui.colorscheme;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.theming.ThemeUtils;

public enum ColorPreset implements ColorOption {
    NONE ("None", new RGB(36, 36, 36), new RGB(223, 223, 223), () -> ColorPalette.getImage(IconKey.ColorNone)),
    RED ("Red", new RGB(211, 47, 39), new RGB(235, 109, 109), () -> ColorPalette.getImage(IconKey.ColorRed)),
    BROWN ("Brown", new RGB(173, 90, 28), new RGB(199, 127, 87), () -> ColorPalette.getImage(IconKey.ColorBrown)),
    GREEN ("Green", new RGB(1, 131, 14), new RGB(85, 170, 64), () -> ColorPalette.getImage(IconKey.ColorGreen)),
    TURQUOISE ("Turquoise", new RGB(0, 127, 95), new RGB(39, 199, 158), () -> ColorPalette.getImage(IconKey.ColorTurquoise)),
    BLUE ("Blue", new RGB(67, 97, 238), new RGB(78, 150, 216), () -> ColorPalette.getImage(IconKey.ColorBlue)),
    VIOLET ("Violet", new RGB(94, 84, 142), new RGB(163, 132, 229), () -> ColorPalette.getImage(IconKey.ColorViolet)),
    PURPLE ("Purple", new RGB(177, 49, 205), new RGB(228, 108, 255), () -> ColorPalette.getImage(IconKey.ColorPurple)),
    PINK ("Pink", new RGB(204, 16, 177), new RGB(242, 85, 179), () -> ColorPalette.getImage(IconKey.ColorPink)),
    GREY ("Grey", new RGB(153, 153, 153), new RGB(170, 170, 170), () -> ColorPalette.getImage(IconKey.ColorGrey));

    private String description;
    private RGB lightModeRGB;
    private RGB darkModeRGB;
    /**
     * Called on each getIcon, so the image is requested from ColorPalette only when a label or
     * menu needs it.
     */
    private Supplier iconSupplier;

    private ColorPreset(String description, RGB lightModeRGB, RGB darkModeRGB, Supplier iconSupplier) {
        this.description = description;
        this.lightModeRGB = lightModeRGB;
        this.darkModeRGB = darkModeRGB;
        this.iconSupplier = iconSupplier;
    }

    @Override
    public RGB getRGB() {
        return ThemeUtils.ThemeSettings.isDarkTheme() ? darkModeRGB : lightModeRGB;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Image getIcon() {
        return (Image) iconSupplier.get();
    }

    @Override
    public boolean isPreset() {
        return true;
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        // Only the name is stored, so renaming or removing a constant makes maps stored earlier
        // fail in valueOf with IllegalArgumentException.
        map.put("preset", this.name());
        return map;
    }

    /**
     * Compares only against the RGB for the current theme and returns the first match in
     * declaration order, or null when nothing matches. For example, on a light theme (211, 47, 39)
     * gives RED, while the dark-theme red (235, 109, 109) gives null.
     */
    public static ColorPreset getMatchingPresetForColor(RGB rgb) {
        for (ColorPreset preset : ColorPreset.values()) {
            if (preset.getRGB().equals(rgb)) {
                return preset;
            }
        }
        return null;
    }
}
