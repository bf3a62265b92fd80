package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

import t3.utils.gridfs.FileField;

/**
 * Sorts the shown page by its column (a second click reverses the order).
 */
class SizeSortListener extends SelectionAdapter {

    final GridFsViewTab tab;
    final TableColumn column;

    SizeSortListener(GridFsViewTab tab, TableColumn column) {
        this.tab = tab;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Sizes compare as numbers through Long.compare, not by their formatted text.
        tab.applySort(column, FileField.SIZE);
    }
}
