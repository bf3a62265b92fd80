/*
 * Calls the dialog's setAllChecked with true; the untick listener makes the same call with false,
 * so ticking and unticking share one code path.
 */
package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The context menu's "Tick selected fields".
 */
class TickFieldsListener extends SelectionAdapter
{
    final ExportDialog owner;

    TickFieldsListener(ExportDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.setAllChecked(true);
    }
}
