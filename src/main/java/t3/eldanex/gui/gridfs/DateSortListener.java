package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.gridfs.FileField;

/**
 * Sorts the shown page by its column (a second click reverses the order).
 */
class DateSortListener extends SelectionAdapter {

    final GridFsViewTab tab;
    final TableColumn column;

    DateSortListener(GridFsViewTab tab, TableColumn column) {
        this.tab = tab;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The column is passed so the tab can mark it and reverse the order on a second click.
        tab.applySort(column, FileField.UPLOAD_DATE);
    }
}
