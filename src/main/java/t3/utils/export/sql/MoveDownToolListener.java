/*
 * Forwards a toolbar click to the dialog's moveSelectedDown, which the context menu's Move down
 * also calls, so both act alike.
 */
package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The toolbar's move down.
 */
class MoveDownToolListener extends SelectionAdapter
{
    final ExportDialog owner;

    MoveDownToolListener(ExportDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.moveSelectedDown();
    }
}
