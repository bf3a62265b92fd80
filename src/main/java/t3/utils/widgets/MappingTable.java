/*
 * Immutable pair of a menu and a menu item; the constructor rejects null for either with a
 * NullPointerException.
 */
package t3.utils.widgets;

import com.google.common.base.Preconditions;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class MappingTable {

  public final Menu menu;
  public final MenuItem item;

  public MappingTable(Menu menu, MenuItem menuItem) {

    Preconditions.checkNotNull(menu);
    Preconditions.checkNotNull(menuItem);

    this.menu = menu;
    this.item = menuItem;
  }
}
