package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The toolbar's "Add custom field": asks for the field to add.
 */
class AddCustomFieldToolListener extends SelectionAdapter
{
    final ExportDialog owner;

    AddCustomFieldToolListener(ExportDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // In ExportTreeController this does nothing before a first scan; otherwise it asks for the
        // name.
        owner.onCustomFieldsRequested();
    }
}
