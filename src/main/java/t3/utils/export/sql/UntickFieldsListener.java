/*
 * Calls the dialog's setAllChecked with false; the tick listener makes the same call with true, so
 * ticking and unticking share one code path.
 */
package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The context menu's "Untick selected fields".
 */
class UntickFieldsListener extends SelectionAdapter
{
    final ExportDialog owner;

    UntickFieldsListener(ExportDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.setAllChecked(false);
    }
}
