/*
 * Forwards a toolbar click to the dialog's moveSelectedUp, which the context menu's Move up also
 * calls, so both act alike.
 */
package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The toolbar's move up.
 */
class MoveUpToolListener extends SelectionAdapter
{
    final ExportDialog owner;

    MoveUpToolListener(ExportDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.moveSelectedUp();
    }
}
