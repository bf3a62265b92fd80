/*
 * Toggles a tab's pinned state when the mouse is pressed inside a small target near the right end
 * of that tab.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

import t3.eldanex.gui.input.PinnableTabFolder;

class TabFolderMouseListener extends MouseAdapter {

    final AppTabFolder folder;

    TabFolderMouseListener(AppTabFolder folder) {
      super();
      this.folder = folder;
    }

    @Override
    public void mouseDown(MouseEvent event) {
      CTabItem tab = folder.getItem(new Point(event.x, event.y));


      if (tab != null) {

        Control w = tab.getControl();
        if (w instanceof PinnableTabFolder) {

          PinnableTabFolder ctrl = (PinnableTabFolder) w;
          Rectangle rect = tab.getBounds();


          // Only tabs whose control is a PinnableTabFolder react, inside scaled 6-pixel top and
          // bottom insets. Example at scale 1 with tab x 100 and width 120: the right edge is 220,
          // so the press must fall strictly between x 184 (220-15-15-6) and x 199 (220-15-6).
          if (event.x > rect.x + rect.width - 15 - DisplayDpi.scale(15) - DisplayDpi.scale(6) &&
              event.x < rect.x + rect.width - 15 - DisplayDpi.scale(6) &&
              event.y > DisplayDpi.scaleY(6) &&
              event.y < rect.height - DisplayDpi.scaleY(6)) {

            ctrl.togglePinned();
          }

        }

      }
    }
}
