package t3.utils.export.dialogs;

import t3.utils.gui.ButtonPanel;

/**
 * Button that is available only when a connection source exists and accepts this item.
 */
public class ConnectionDependentItem extends ButtonPanel
{
    final ConnectionOwner owner;

    public ConnectionDependentItem(ConnectionOwner owner, String item, String type, String name, boolean selectionType)
    {
        // The label is built as the type followed by the item in parentheses.
        super(item, type + " (" + item + ")", name, selectionType);

        this.owner = owner;
    }

    @Override
    public boolean isAvailable()
    {
        return super.isAvailable() &&
                owner.connectionSource != null &&
                owner.connectionSource.accepts(item);
    }
}
