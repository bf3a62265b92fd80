/*
 * Lets the user pick any color for one row through the system color dialog and stores it as a
 * CustomColor.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;

class CustomColorListener extends SelectionAdapter {

    final Object row;
    final ColorEditingSupport owner;

    CustomColorListener(ColorEditingSupport owner, Object row) {
        this.owner = owner;
        this.row = row;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ColorDialog dialog = new ColorDialog(owner.composite.getShell());
        RGB colorValue = dialog.open();
        // open blocks until the dialog closes and returns null on cancel; in that case the row
        // keeps its option and nothing is refreshed.
        if (colorValue != null) {
            ((ColorRow) row).setOption(new CustomColor(colorValue));
            owner.owner.viewer.refresh();
        }
    }
}
