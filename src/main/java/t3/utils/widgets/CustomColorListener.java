package t3.utils.widgets;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Menu;

import t3.utils.gui.ThemeColors;

/**
 * The "Custom" item of a colour menu: opens the colour dialog at the current colour and reports the colour
 * picked; cancelling reports nothing.
 */
class CustomColorListener extends SelectionAdapter {

    final Menu menu;
    final Supplier current;
    final Consumer consumer;

    CustomColorListener(Menu menu, Supplier current, Consumer consumer) {
      this.menu = menu;
      this.current = current;
      this.consumer = consumer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      ColorDialog dialog = new ColorDialog(menu.getShell());
      Object color = current.get();
      // Anything other than a Color, null included, leaves the dialog at its own default colour.
      if (color instanceof Color) {
        dialog.setRGB(((Color) color).getRGB());
      }
      RGB rgb = dialog.open();
      // open returns null when the dialog is cancelled, and then nothing is reported.
      if (rgb != null) {
        consumer.accept(ThemeColors.getColor(rgb));
      }
    }
  }
