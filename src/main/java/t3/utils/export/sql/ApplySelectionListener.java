/*
 * Forwards a selection on the attached widget to the owning ExportDialog's apply method and
 * ignores the event's details.
 */
package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySelectionListener extends SelectionAdapter
{
    final ExportDialog owner;

    ApplySelectionListener(ExportDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.apply();
    }
}
