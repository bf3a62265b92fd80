/*
 * Calls the owning ExportTreeView's refresh whenever the attached widget is selected; the event
 * itself is not used.
 */
package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter
{
    final ExportTreeView owner;

    RefreshSelectionListener(ExportTreeView owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.refresh();
    }
}
