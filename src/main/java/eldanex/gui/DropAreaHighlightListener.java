/*
 * Drag-and-drop listener that highlights a DropArea while something is dragged over it. dragEnter
 * saves the current background, paints the theme's drop highlight and sets dragActive. dragLeave
 * restores the saved background, resets the link label to the theme's links colour and clears
 * dragActive.
 */
package eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

import t3.utils.gui.ThemeColors;
import t3.utils.gui.theming.Theme;

class DropAreaHighlightListener extends app.utils.DropHighlightListener
{
  private Color previousBackground;
  final DropArea target2;

  DropAreaHighlightListener(DropArea target2, final Control target, final Consumer callback)
  {
    super(target, callback);
    this.target2 = target2;
  }

  @Override
  public void dragEnter(final DropTargetEvent event_)
  {
    // Kept so that dragLeave can put it back; until the first dragEnter the saved value is null.
    previousBackground = target2.getBackground();
    target2.setBackground(ThemeColors.getDropHighlight());
    target2.dragActive = true;
  }

  @Override
  public void dragLeave(final DropTargetEvent event_)
  {
    super.dragLeave(event_);
    target2.setBackground(previousBackground);
    Color color = Theme.getColor("links", ThemeColors.rgb(0x44, 0x80, 0xea));
    target2.linkLabel.setForeground(color);
    target2.dragActive = false;
  }
}
