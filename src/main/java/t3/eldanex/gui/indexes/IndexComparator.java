/*
 * Orders tree rows by whatever column the owner's tree currently marks as its sort column, and
 * reverses the order when the tree's direction is DOWN. Only two IndexItem rows are compared, by
 * name, type, detail, numeric size or age. Any pair that includes an IndexGroup compares as equal.
 */
package t3.eldanex.gui.indexes;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import t3.eldanex.gui.indexes.model.IndexGroup;
import t3.eldanex.gui.indexes.model.IndexItem;
import t3.utils.dates.DateUtils;
import t3.utils.sort.SortUtils;

/**
 * The class that implements column sorting.
 */
class IndexComparator extends ViewerComparator {
    final TreeColumn nameColumn;
    final TreeColumn typeColumn;
    final TreeColumn detailColumn;
    final TreeColumn sizeColumn;
    final TreeColumn ageColumn;

    final EditorSupportBase owner;

    /**
     * Creates the comparator for the given columns.
     * @param owner an {@link EditorSupportBase} with the information
     * @param nameColumn
     * @param typeColumn
     * @param detailColumn
     * @param sizeColumn
     * @param ageColumn
     */
    IndexComparator(EditorSupportBase owner, TreeColumn nameColumn, TreeColumn typeColumn, TreeColumn detailColumn,
            TreeColumn sizeColumn, TreeColumn ageColumn) {
        this.owner = owner;
        this.nameColumn = nameColumn;
        this.typeColumn = typeColumn;
        this.detailColumn = detailColumn;
        this.sizeColumn = sizeColumn;
        this.ageColumn = ageColumn;
    }
    

    @Override
    public int compare (Viewer viewer, Object e1, Object e2) {
        // Stays 0 when either element is a group or when no known column is the sort column.
        int sortCode = 0;
        // The sort column and direction are read on every compare, so changing them on the tree
        // takes effect on the viewer's next sort.
        Tree tree = owner.treeViewer.getTree();
        TreeColumn sortColumn = tree.getSortColumn();

        // The casts below assume that every non-group element is an IndexItem.
        if (! (e1 instanceof IndexGroup  ||  e2 instanceof IndexGroup)) {
            // It is safe to sort column indexes.
            IndexItem left = (IndexItem) e1;
            IndexItem right = (IndexItem) e2;

            // Columns are matched by identity. Only the exact TreeColumn objects passed to the
            // constructor choose a rule.
            if (sortColumn == nameColumn) {
                sortCode = left.getName().compareTo(right.getName());
            } else if (sortColumn == typeColumn) {
                sortCode = left.getType().compareTo(right.getType());
            } else if (sortColumn == detailColumn) {
                sortCode = left.getDetail().compareTo(right.getDetail());
            } else if (sortColumn == sizeColumn) {
                // Sizes are compared as doubles, so mixed Number types still order numerically;
                // for example, 512 comes before 2048.
                Number leftVal = left.getSizeValue();
                Number rightVal = right.getSizeValue();
                sortCode = Double.compare(leftVal.doubleValue(), rightVal.doubleValue());
            } else if (sortColumn == ageColumn) {
                String leftAge = left.getAgeText();
                String rightAge = right.getAgeText();
                // Age text is a count, then this marker, then a time. For example, "3 since T"
                // splits into "3" and "T".
                String marker = " since ";

                try {
                    if (StringUtils.contains(leftAge, marker) && StringUtils.contains(rightAge, marker)) {
                        // Ages are a number, then the marker, then a time.
                        String[] lefts = leftAge.split(marker);
                        String[] rights = rightAge.split(marker);

                        // Counts are compared as numbers: "2 since …" comes before "10 since …",
                        // whereas plain text order would put "10" first.
                        sortCode = Long.valueOf(Long.parseLong(lefts[0])).compareTo(Long.valueOf(Long.parseLong(rights[0])));
                        if (sortCode == 0) {
                            // Only when the counts are equal are the two times parsed and
                            // compared.
                            sortCode = SortUtils.compareTimes(
                                    DateUtils.parseTime(lefts[1]),
                                    DateUtils.parseTime(rights[1]));
                        }
                    } else {
                        // Compare the text if the marker is not there.
                        sortCode = leftAge.compareTo(rightAge);
                    }
                } catch (NumberFormatException nfx) {
                    // A count that is not a whole number, such as "1.5", makes this pair fall back
                    // to plain text order.
                    sortCode = leftAge.compareTo(rightAge);
                }
            }

            // Handle reverse sorts too.
            if (tree.getSortDirection() == SWT.DOWN) {
                // Negating the result reverses every item comparison, while ties stay at 0.
                sortCode = -1 * sortCode;
            }
        }

        return sortCode;
    }
}
