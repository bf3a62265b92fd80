/*
 * Immutable holder pairing an icon image with a width and height stored as given, not read from
 * the image.
 */
package t3.utils.widgets;

import org.eclipse.swt.graphics.Image;

class IconInfo {
  private final Image icon;
  private final int width;
  private final int height;

  public IconInfo(Image icon, int width, int height) {
    this.icon = icon;
    this.width = width;
    this.height = height;
  }

  public Image getIcon() {
    return icon;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
