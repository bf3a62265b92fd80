/*
 * Calls the owning ExportTreeView's selectAll whenever the attached widget is selected; the event
 * object is ignored.
 */
package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectAllSelectionListener extends SelectionAdapter
{
    final ExportTreeView owner;

    SelectAllSelectionListener(ExportTreeView owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.selectAll();
    }
}
