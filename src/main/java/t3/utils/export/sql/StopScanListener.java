/*
 * Forwards a click on the scan panel's Stop scan button to the dialog's stopScan; the event itself
 * is not read.
 */
package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The scan panel's "Stop scan".
 */
class StopScanListener extends SelectionAdapter
{
    final ExportDialog owner;

    StopScanListener(ExportDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.stopScan();
    }
}
