/*
 * Opens a pop-up color menu for the cell being edited in the color column. The menu has one check
 * item per preset, then a separator, then a "Custom" item. Each item carries a listener that
 * writes the chosen option back into the row and refreshes the owner's viewer.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.widgets.EditingSupportBase;

class ColorEditingSupport extends EditingSupportBase {

    final Composite composite;
    final ColorSchemeEditor owner;

    ColorEditingSupport(ColorSchemeEditor owner, ColumnViewer viewer, Composite parent) {
        super(viewer);
        this.owner = owner;
        this.composite = parent;
    }

    @Override
    protected void prepare(Object element) {
        if (element instanceof ColorRow) {
            ColorRow row = (ColorRow) element;
            // A fresh menu is built each time prepare runs, so the ticks always match the row's
            // option at that moment.
            Menu menu = new Menu(composite.getShell(),
                    SWT.POP_UP);
            for (ColorPreset color : ColorPreset.values()) {
                MenuItem item = new MenuItem(menu, SWT.CHECK);
                item.setImage(color.getIcon());
                item.setText(color.getDescription());
                // Ticks the preset the row currently holds; the Custom item below is ticked
                // instead whenever the option is not a preset.
                item.setSelection(row.getOption().equals(color));
                item.addSelectionListener(new PresetColorListener(this, element, color));
            }

            new MenuItem(menu, SWT.SEPARATOR);
            MenuItem customItem = new MenuItem(menu, SWT.CHECK);
            customItem.setImage(owner.colorPickerIcon);
            customItem.setText("Custom");
            customItem.setSelection(!row.getOption().isPreset());
            customItem.addSelectionListener(new CustomColorListener(this, element));

            menu.setVisible(true);
        }
    }
}
