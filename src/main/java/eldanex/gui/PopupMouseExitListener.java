/*
 * Mouse-track handler that disposes a HoverPopup when the pointer leaves, unless it lands on the
 * popup's anchor, content or detail control.
 */
package eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

class PopupMouseExitListener extends MouseTrackAdapter
{
  final HoverPopup popup;
  PopupMouseExitListener(HoverPopup popup)
  {
    this.popup = popup;
  }
  @Override
  public void mouseExit(MouseEvent event)
  {
    // Close the popup unless the cursor moved onto one of its own controls
    Control control = Display.getCurrent().getCursorControl();
    // Disposal is deferred with asyncExec so that it runs after the current mouse event finishes,
    // not inside its handler.
    if (control != popup.anchorControl && control != popup.contentControl && control != popup.detailControl)
      Display.getCurrent().asyncExec(() -> popup.dispose());
  }
}
