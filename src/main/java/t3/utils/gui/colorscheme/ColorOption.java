/*
 * Common contract for a cell color, either a fixed preset or a custom RGB, including conversion to
 * and from a plain map for storage.
 */
package t3.utils.gui.colorscheme;

import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public interface ColorOption {

    public RGB getRGB();
    public String getDescription();
    public Image getIcon();
    public boolean isPreset();
    public Map toMap();

    /**
     * A map holding a "preset" key is read back as the enum constant of that name, which is the
     * form ColorPreset.toMap writes; every other map goes to CustomColor.fromMap.
     */
    static ColorOption fromMap(Map wrapper) {
        // check if preset
        if (wrapper.containsKey("preset")) {
            return ColorPreset.valueOf(String.valueOf(wrapper.get("preset")));
        }
        else {
            return CustomColor.fromMap(wrapper);
        }
    }
}
