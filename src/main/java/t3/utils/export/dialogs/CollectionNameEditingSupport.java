/*
 * Lets a user rename a collection row in place. The current name is loaded into a text editor, and
 * on commit the new name is validated, then stored, redrawn and reported through the owner's
 * change callback.
 */
package t3.utils.export.dialogs;

import java.util.List;

import app.utils.NameValidator;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.TextEditingSupport;

class CollectionNameEditingSupport extends TextEditingSupport
{
    final CollectionTableView owner;
    public CollectionNameEditingSupport(CollectionTableView owner)
    {
        super(owner.viewer);

        this.owner = owner;
    }

    protected Object getValue(Object element)
    {
        return ((CollectionItem)element).getName();
    }

    protected void setValue(Object element, Object value)
    {
        String newName = (String)value;
        // Any validation error rejects the edit and the item keeps its old name; all messages are
        // shown in one dialog, one per line.
        List<String> errors = NameValidator.validate(newName);
        if (!errors.isEmpty())
        {
            MessageDialogs.showError(owner.getShell(),
                    "Invalid Collection Name",
                    String.join("\n", errors));
            return;
        }

        ((CollectionItem)element).setName(newName);

        // Refresh the row so its label shows the new name before listeners are notified.
        owner.viewer.update(element, null);
        owner.changeCallback.run();
    }
}
