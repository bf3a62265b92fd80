/*
 * Copies the dialog's toolbar state into the context menu each time the menu opens, then enables
 * tick and untick from the current selection.
 */
package t3.utils.export.sql;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import t3.utils.gui.ColorMenuItem;

/**
 * Enables the field tree's context menu items for the selection as the menu opens: the same rules as the
 * toolbar, and ticking or unticking needs a selection.
 */
class MenuShowListener extends MenuAdapter
{
    final ExportDialog owner;
    private final ColorMenuItem addField;
    private final ColorMenuItem removeField;
    private final ColorMenuItem moveUp;
    private final ColorMenuItem moveDown;
    private final ColorMenuItem tickFields;
    private final ColorMenuItem untickFields;

    MenuShowListener(ExportDialog owner, ColorMenuItem addField, ColorMenuItem removeField, ColorMenuItem moveUp,
            ColorMenuItem moveDown, ColorMenuItem tickFields, ColorMenuItem untickFields)
    {
        this.owner = owner;
        this.addField = addField;
        this.removeField = removeField;
        this.moveUp = moveUp;
        this.moveDown = moveDown;
        this.tickFields = tickFields;
        this.untickFields = untickFields;
    }

    @Override
    public void menuShown(MenuEvent e)
    {
        // Refreshes the toolbar first, so the four enabled states copied below are computed for
        // the current selection and are not left from an earlier one.
        owner.updateToolbarState();
        addField.setEnabled(owner.addFieldItem.getEnabled());
        removeField.setEnabled(owner.removeFieldItem.getEnabled());
        moveUp.setEnabled(owner.moveUpItem.getEnabled());
        moveDown.setEnabled(owner.moveDownItem.getEnabled());
        // With a selection, tick is enabled only while allSelected() is false, and untick only
        // needs the selection to be non-empty; with nothing selected, both are disabled.
        boolean selected = !owner.getSelection().isEmpty();
        tickFields.setEnabled(selected && !owner.allSelected());
        untickFields.setEnabled(selected);
    }
}
