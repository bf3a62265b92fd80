/*
 * Appends a Run Prompt item to a menu each time the menu is shown, with Enter as its accelerator.
 */
package t3.eldanex.gui.input;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ColorMenuItem;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;

class RunPromptMenuListener extends MenuAdapter {

  final PromptTab owner;
  final Menu menu;
  
  RunPromptMenuListener(PromptTab owner, Menu menu) {
    this.owner = owner;
    this.menu = menu;
  }
  
  @Override
  public void menuShown(MenuEvent e) {
    // A separator is added only when the menu already has items, so an empty menu starts with the
    // run item.
    if (menu.getItems().length > 0) {
      new MenuItem(menu, SWT.SEPARATOR);
    }
    var menuItem = new ColorMenuItem(menu, SWT.PUSH);
    menuItem.setText("Run Prompt");
    menuItem.setImage(ColorPalette.getImage(IconKey.Run));
    menuItem.setAccelerator('\r');
    menuItem.addSelectionListener(new OptionConverter(this));
    // Enabled only when the owner's editor reports that it can run, checked each time the menu is
    // shown.
    menuItem.setEnabled(owner.getEditor().canRun());
  }
}
