package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The toolbar's "Deselect all": unticks every shown top-level field.
 */
class DeselectAllListener extends SelectionAdapter
{
    final ExportDialog owner;

    DeselectAllListener(ExportDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // false unticks; SelectAllListener passes true to the same method.
        owner.setAllFields(false);
    }
}
