/*
 * Keeps one tree column and passes it to the owner's sortByColumn on each selection event. The
 * event's fields are not read.
 */
package t3.eldanex.gui.indexes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * The class to sort indexes by a column.
 */
class HeaderSortListener extends SelectionAdapter {

    /**
     * Fixed at construction, so each column needs its own listener.
     */
    final TreeColumn column;

    final EditorSupportBase owner;

    HeaderSortListener (EditorSupportBase owner, TreeColumn column) {
        this.owner = owner;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.sortByColumn(column);
    }
}
