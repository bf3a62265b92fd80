/*
 * Forwards the context menu's Move up to the dialog's moveSelectedUp, the same call the toolbar's
 * move up listener makes.
 */
package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The context menu's "Move up".
 */
class MoveUpMenuListener extends SelectionAdapter
{
    final ExportDialog owner;

    MoveUpMenuListener(ExportDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.moveSelectedUp();
    }
}
