/*
 * Builds a cascading color menu whose items all report the picked color to one caller-supplied
 * Consumer. createColorMenuItem adds a cascade item with its own submenu and fills that submenu
 * through populateColorMenu. The submenu holds a default item that reports null, a separator, one
 * item per ColorPreset, another separator and a Custom item. The Supplier of the current color is
 * handed only to the custom-color listener.
 */
package t3.utils.widgets;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ColorMenuItem;
import t3.utils.gui.ThemeColors;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.colorscheme.ColorPreset;

public class ColorMenus {

  public static Image pickerIcon() {
    return ColorPalette.getImage(IconKey.ColorPicker);
  }

  public static ColorMenuItem createColorMenuItem(final Menu parent, final Consumer selListener,
                                                  final Supplier currListener, final String defaultLabel) {

    // The choose-color item
    final ColorMenuItem root = new ColorMenuItem(parent, SWT.CASCADE);
    root.setText("Choose Color");
    root.setImage(pickerIcon());

    // populate menu
    final Menu subMenu = new Menu(parent);
    root.setMenu(subMenu);
    populateColorMenu(subMenu, selListener, currListener, defaultLabel);
    return root;
  }

  /**
   * Same as the four-argument form, with the clearing item labelled Default.
   */
  public static ColorMenuItem createColorMenuItem(final Menu parent, final Consumer selListener,
                                                  final Supplier currListener) {
    return createColorMenuItem(parent, selListener, currListener, "Default");
  }

  public static void populateColorMenu(final Menu menu, final Consumer selectionListener,
                                       final Supplier currListener, final String defaultLabel) {
    // Item that clears the chosen color
    final ColorMenuItem choose = new ColorMenuItem(menu, SWT.PUSH);
    choose.setText(defaultLabel);
    choose.addSelectionListener(new NullColorSelectionListener(selectionListener));


    final MenuItem separator = new MenuItem(menu, SWT.SEPARATOR);

    // Presets appear in enum declaration order, and each item's listener is bound to the Color
    // that ThemeColors returns for that preset's RGB.
    for (final ColorPreset preset : ColorPreset.values()) {
      final Color color = ThemeColors.getColor(preset.getRGB());

      final ColorMenuItem toFollow = new ColorMenuItem(menu, SWT.PUSH);
      toFollow.setText(preset.getDescription());
      toFollow.addSelectionListener(new ColorSelectionListener(selectionListener, color));
      toFollow.setImage(preset.getIcon());
    }

    final MenuItem separator1 = new MenuItem(menu, SWT.SEPARATOR);

    // custom color item
    final MenuItem pick = new MenuItem(menu, SWT.PUSH);
    pick.setText("Custom");
    pick.setImage(pickerIcon());
    // The custom item gets the menu, the current-color Supplier and the same selection Consumer as
    // the preset items.
    pick.addSelectionListener(new CustomColorListener(menu, currListener, selectionListener));
  }

  /**
   * Private constructor, since only the static helpers are meant to be used.
   */
  private ColorMenus() {
  }
}
