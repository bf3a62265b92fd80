/*
 * Hands the context menu's Remove custom field to the dialog's onRemoveCustomField, which the
 * toolbar listener also calls, so both paths behave the same.
 */
package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The context menu's "Remove custom field".
 */
class RemoveCustomFieldListener extends SelectionAdapter
{
    final ExportDialog owner;

    RemoveCustomFieldListener(ExportDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.onRemoveCustomField();
    }
}
