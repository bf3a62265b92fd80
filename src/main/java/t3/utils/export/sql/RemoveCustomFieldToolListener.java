/*
 * Hands the toolbar's Remove custom field to the dialog's onRemoveCustomField, which the context
 * menu listener also calls, so both paths behave the same.
 */
package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The toolbar's "Remove custom field".
 */
class RemoveCustomFieldToolListener extends SelectionAdapter
{
    final ExportDialog owner;

    RemoveCustomFieldToolListener(ExportDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.onRemoveCustomField();
    }
}
