/*
 * Packs red, green and blue into one int with red in the lowest byte and blue in bits 16 to 23,
 * and unpacks it again; e.g. packRgb(1, 2, 3) gives 0x030201, and a null packed color maps to
 * null.
 */
package app.utils;

import org.eclipse.swt.graphics.RGB;

public class ColorUtils {
  public static int packRgb(int r, int g, int b) {
    return (r & 0xFF) | ((g & 0xFF) << 8) | ((b & 0xFF) << 16);
  }

  public static RGB toRgb(Integer packedColor) {
    if (packedColor == null) {
      return null;
    }

    int r = packedColor & 0xFF;
    int g = (packedColor >> 8) & 0xFF;
    int b = (packedColor >> 16) & 0xFF;

    return new RGB(r, g, b);
  }
}
