package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.input.PinnableTabFolder;

/**
 * The application's tab folder. A tab holding a PinnableTabFolder is widened by its pin icon area, which shows a pin
 * while the tab is hovered or pinned; a click in that area toggles pinning (TabFolderMouseListener).
 */
public class AppTabFolder extends CTabFolder {

  public AppTabFolder(Composite parent, int style) {
    super(parent, style);
    setRenderer(new CTabFolderRenderer(this) {
      @Override
      protected Point computeSize(int part, int state, GC gc, int wHint, int hHint) {
        Point size = super.computeSize(part, state, gc, wHint, hHint);
        // Negative parts are renderer areas other than tabs. Only tabs holding a PinnableTabFolder
        // get the icon area.
        if (part >= 0 && getItem(part).getControl() instanceof PinnableTabFolder) {
          // Must match paintPins: 15 unscaled plus scaled 15 and 6, e.g. 36 pixels at 96 DPI and
          // 47 at 144 DPI.
          size.x += 15 + DisplayDpi.scale(15) + DisplayDpi.scale(6);
        }
        return size;
      }
    });
    addMouseListener(new TabFolderMouseListener(this));
    addMouseMoveListener(e -> hover(getItem(new Point(e.x, e.y))));
    // Leaving the folder clears the hover of every tab.
    addListener(SWT.MouseExit, e -> hover(null));
    addPaintListener(this::paintPins);
  }

  private void hover(CTabItem hovered) {
    for (CTabItem item : getItems()) {
      // Only tabs whose hover state differs from their "hovered" data are told, so moving within
      // one tab sends nothing new.
      if (item.getControl() instanceof PinnableTabFolder
          && (item == hovered) != Boolean.TRUE.equals(item.getData("hovered"))) {
        ((PinnableTabFolder) item.getControl()).setHovered(item == hovered);
      }
    }
  }

  /**
   * Draws the pin in the icon area: a filled head when pinned, an outline while only hovered.
   */
  private void paintPins(PaintEvent e) {
    for (CTabItem item : getItems()) {
      boolean pinned = Boolean.TRUE.equals(item.getData("pinned"));
      if (pinned || Boolean.TRUE.equals(item.getData("hovered"))) {
        Rectangle tab = item.getBounds();
        int size = DisplayDpi.scale(15);
        // The icon's right edge lies 15 plus scaled 6 pixels inside the tab, within the width
        // computeSize added.
        int x = tab.x + tab.width - 15 - size - DisplayDpi.scale(6);
        int y = tab.y + (tab.height - size) / 2;
        // The head is two thirds of the icon and centred, e.g. 10 of 15. The stem runs from its
        // bottom to the icon's bottom.
        int head = size * 2 / 3;
        e.gc.setForeground(getForeground());
        e.gc.setBackground(getForeground());
        if (pinned) {
          e.gc.fillOval(x + (size - head) / 2, y, head, head);
        } else {
          e.gc.drawOval(x + (size - head) / 2, y, head, head);
        }
        e.gc.drawLine(x + size / 2, y + head, x + size / 2, y + size);
      }
    }
  }
}
