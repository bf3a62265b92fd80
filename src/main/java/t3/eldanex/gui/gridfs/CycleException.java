package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import t3.utils.gridfs.FileField;

/**
 * Sets the field the server sorts the files by, in the order of the "Sort by" combo, and searches again.
 */
class CycleException extends SelectionAdapter {

    /**
     * The order must match the items of the "Sort by" combo; the first item maps to null, no sort
     * field.
     */
    private static final FileField[] FIELDS = { null, FileField.NAME, FileField.SIZE, FileField.ID, FileField.UPLOAD_DATE };

    final GridFsViewTab tab;
    final Combo combo;

    CycleException(GridFsViewTab tab, Combo combo) {
        this.tab = tab;
        this.combo = combo;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        int index = combo.getSelectionIndex();
        // No selection (-1) or an index past the table also gives null.
        tab.sortField = index >= 0 && index < FIELDS.length ? FIELDS[index] : null;
        tab.runSearch();
    }
}
