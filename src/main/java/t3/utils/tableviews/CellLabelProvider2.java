package t3.utils.tableviews;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * An object which provides text and image/color/font styling information to cells within a {@link TableViewer}.
 * Only {@link #getText(Object)} needs to be implemented.
 */
public interface CellLabelProvider2 {

  /**
   * Returns the text for this row/column
   */
  public String getText(Object arg0);

  /**
   * Returns the image for this row/column, or null
   */
  public default Image getImage(Object arg0) {
    // Null means the cell has no image.
    return null;
  }

  /**
   * Returns the background color of the row/column, or null
   */
  public default Color getBackground(Object arg0) {
    // Null leaves the default background.
    return null;
  }

  /**
   * Returns the foreground color of the row/column, or null
   */
  public default Color getForeground(Object arg0) {
    // Null leaves the default foreground.
    return null;
  }

  /**
   * Returns the font for the cell, or null
   */
  public default Font getFont(Object arg0) {
    // Null leaves the default font.
    return null;
  }

  /**
   * Returns the tooltip text for this row/column, or null
   */
  public default String getToolTipText(Object arg0) {
    // Null means the cell shows no tooltip.
    return null;
  }

}
