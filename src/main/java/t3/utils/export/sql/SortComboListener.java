package t3.utils.export.sql;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.tableview.SortDirection;

/**
 * Sorts the fields in the order picked in the sort combo (its items are SortDirection names).
 */
class SortComboListener extends SelectionAdapter
{
    final ExportDialog owner;

    SortComboListener(ExportDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // valueOf throws for any text that is not a SortDirection name, so the combo items must
        // match the enum.
        owner.selectSortOrder(SortDirection.valueOf(owner.sortCombo.getText()));
    }
}
