/*
 * An action that is available only while the owning page has target defaults that accept this
 * action's item, on top of the base class's own availability rule.
 */
package t3.utils.export.dialogs;

import t3.utils.gui.ActionBase;

public class ConnectionDependentAction extends ActionBase
{
    final RestoreOptionsPage owner;

    public ConnectionDependentAction(RestoreOptionsPage owner, String item, String type, String name, boolean selectionType)
    {
        // The second argument is the type followed by the item in parentheses; for example, type
        // "Export" and item "csv" give "Export (csv)".
        super(item, type + " (" + item + ")", name, selectionType);

        this.owner = owner;
    }

    @Override
    public boolean isAvailable()
    {
        return super.isAvailable()
                && owner.targetDefaults != null
                && owner.targetDefaults.accepts(item);
    }
}
