/*
 * Client-side ordering of the files shown in the table. setSortField picks the field, or flips the
 * direction when the same field is picked twice. compare orders two files by that field and then
 * negates the result for descending. Rows that are not StoredFile, or a null field, compare as
 * equal.
 */
package t3.eldanex.gui.gridfs;

import java.util.Comparator;
import java.util.Date;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import app.utils.Formatter;
import t3.utils.gridfs.FileField;
import t3.utils.gridfs.StoredFile;

/**
 * Sorts the shown files by one field; choosing the same field again reverses the order. Without a field the
 * server's order stays.
 */
class EditableNode extends ViewerComparator {

    private final Formatter formatter;
    private FileField sortField;
    /**
     * Every new field starts ascending.
     */
    private int direction = SWT.UP;

    EditableNode(Formatter formatter) {
        this.formatter = formatter;
    }

    void setSortField(FileField field) {
        // For example, Size then Size again gives descending; picking Name afterwards gives
        // ascending.
        if (field == sortField) {
            direction = direction == SWT.UP ? SWT.DOWN : SWT.UP;
        } else {
            sortField = field;
            direction = SWT.UP;
        }
    }

    int getSortDirection() {
        return direction;
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        // Returning 0 keeps the order in which the rows were supplied.
        if (sortField == null || !(e1 instanceof StoredFile) || !(e2 instanceof StoredFile))
            return 0;
        StoredFile a = (StoredFile) e1;
        StoredFile b = (StoredFile) e2;
        int result;
        switch (sortField) {
            case SIZE:
                result = Long.compare(a.getLength(), b.getLength());
                break;
            case UPLOAD_DATE:
                // Files without an upload date sort before dated ones when ascending.
                result = Comparator.nullsFirst(Comparator.<Date>naturalOrder()).compare(a.getUploadDate(), b.getUploadDate());
                break;
            case ID:
                // Ids are compared as the formatter's text, character by character, not by their
                // numeric or ObjectId value.
                result = formatter.format(a.getId()).compareTo(formatter.format(b.getId()));
                break;
            case METADATA:
                result = String.valueOf(a.getMetadata()).compareTo(String.valueOf(b.getMetadata()));
                break;
            default:
                // NAME and any field without its own case sort by name, ignoring case, with null
                // names first.
                result = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER).compare(a.getName(), b.getName());
                break;
        }
        // Negating flips every comparison, which also moves null dates and names to the end.
        return direction == SWT.UP ? result : -result;
    }
}
