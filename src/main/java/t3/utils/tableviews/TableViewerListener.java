package t3.utils.tableviews;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Informed of key presses and context menu events of a {@link TableViewerHost}.
 */
public interface TableViewerListener {

  /**
   * Called when the context menu opens; the menu is empty and the listener adds its items.
   */
  public default void onMenuShown(Menu menu) {}

  /**
   * Called when the context menu closes.
   */
  public default void onMenuHidden(Menu menu) {}

  /**
   * Called for every key pressed in the table.
   */
  public default void keyPressed(KeyEvent event) {}

  /**
   * Called when the user presses Enter in the table.
   */
  public default void onEnterPressed() {}
}
