/*
 * Single-method interface for anything that can report an SWT Color.
 */
package t3.utils.widgets;

import org.eclipse.swt.graphics.Color;

@FunctionalInterface
public interface ColoredContent {
  Color getColor();
}
