/*
 * Wraps a user-picked RGB as a colour option that is stored as a map of its red, green and blue
 * parts and read back by fromMap.
 */
package t3.utils.gui.colorscheme;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;

/**
 * A color the user picked, the same in light and dark theme.
 */
public class CustomColor implements ColorOption {

    private final RGB rgb;

    public CustomColor(RGB rgb) {
        this.rgb = rgb;
    }

    @Override
    public RGB getRGB() {
        return rgb;
    }

    @Override
    public String getDescription() {
        return "Custom";
    }

    @Override
    public Image getIcon() {
        return ColorPalette.getImage(IconKey.ColorPicker);
    }

    @Override
    public boolean isPreset() {
        return false;
    }

    @Override
    public Map toMap() {
        // Its keys must match the ones fromMap reads.
        Map map = new HashMap();
        map.put("red", rgb.red);
        map.put("green", rgb.green);
        map.put("blue", rgb.blue);
        return map;
    }

    public static CustomColor fromMap(Map map) {
        // Each part is read as a Number because maps parsed from JSON may hold doubles; a missing
        // key or a non-numeric value throws.
        return new CustomColor(new RGB(((Number) map.get("red")).intValue(), ((Number) map.get("green")).intValue(),
                ((Number) map.get("blue")).intValue()));
    }

    @Override
    public boolean equals(Object o) {
        // Two custom colours are equal when their RGB values match, and hashCode uses the same
        // RGB.
        return o instanceof CustomColor && rgb.equals(((CustomColor) o).rgb);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rgb);
    }
}
