/*
 * Tracks pinned and hovered flags for one tab and mirrors them onto its CTabItem as data under the
 * keys "pinned" and "hovered", redrawing the tab folder after every change.
 */
package t3.eldanex.gui.input;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

public class PinnableTabFolder extends PinnableComposite {

  private CTabItem tabItem;
  private boolean pinned = false;
  private boolean hovered = false;

  PinnableTabFolder(Composite parent, int style) {
    super(parent, style);
  }

  /**
   * Must be called before pin, togglePinned or setHovered, since each of them writes to the tab
   * item.
   */
  public void setTabItem(CTabItem tabItem) {
    this.tabItem = tabItem;
    updateTabData();
  }

  public boolean isPinned() {
    return pinned;
  }

  public void pin() {
    pinned = true;
    updateTabData();
  }

  public void togglePinned() {
    pinned = !pinned;
    updateTabData();
  }

  public void setHovered(boolean hovered) {
    this.hovered = hovered;
    updateTabData();
  }

  private void updateTabData() {
    tabItem.setData("pinned", pinned);
    tabItem.setData("hovered", hovered);
    tabItem.getParent().redraw();
  }

}
