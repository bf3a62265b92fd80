/*
 * Maps each item's three-state check value onto a viewer checkbox: any state other than FALSE
 * shows as checked, and MIDDLE also shows as grayed, so a partial selection appears as a checked,
 * grayed box.
 */
package t3.utils.export.dialogs;

import org.eclipse.jface.viewers.ICheckStateProvider;

import app.utils.TriState;

class CheckStateProvider implements ICheckStateProvider
{
    final CheckStateOwner owner;

    CheckStateProvider(CheckStateOwner owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean isChecked(Object element)
    {
        CheckableItem item = (CheckableItem)element;
        return !item.getCheckState().equals(TriState.FALSE);
    }
    @Override
    public boolean isGrayed(Object element)
    {
        CheckableItem item = (CheckableItem)element;
        return item.getCheckState().equals(TriState.MIDDLE);
    }
}
