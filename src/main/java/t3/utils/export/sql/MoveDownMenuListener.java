/*
 * Forwards the context menu's Move down to the dialog's moveSelectedDown, the same call the
 * toolbar's move down listener makes.
 */
package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The context menu's "Move down".
 */
class MoveDownMenuListener extends SelectionAdapter
{
    final ExportDialog owner;

    MoveDownMenuListener(ExportDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.moveSelectedDown();
    }
}
