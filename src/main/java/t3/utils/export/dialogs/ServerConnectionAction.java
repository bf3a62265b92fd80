/*
 * Narrows ConnectionDependentAction further: the action is available only when the base checks
 * pass, the owner page is connected and its target selector is not empty.
 */
package t3.utils.export.dialogs;

class ServerConnectionAction extends ConnectionDependentAction
{
    final RestoreOptionsPage owner;
    ServerConnectionAction(RestoreOptionsPage owner, String item, String type, String name, boolean selectionType)
    {
        super(owner, item, type, name, selectionType);

        this.owner = owner;
    }

    @Override
    public boolean isAvailable()
    {
        return super.isAvailable() &&
                owner.isConnected() &&
                !owner.targetSelector.isEmpty();
    }
}
