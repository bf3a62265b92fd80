package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The toolbar's "Select all": ticks every shown top-level field.
 */
class SelectAllListener extends SelectionAdapter
{
    final ExportDialog owner;

    SelectAllListener(ExportDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // true ticks; DeselectAllListener passes false to the same method.
        owner.setAllFields(true);
    }
}
