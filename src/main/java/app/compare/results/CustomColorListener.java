/*
 * Gives the comparison overview's property column the property text of each DetailRow.
 */
package app.compare.results;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.compare.results.overview.DetailRow;

/**
 * Property column of the comparison overview.
 */
class CustomColorListener extends ColumnLabelProvider {
    final CompareResultsTab tab;

    CustomColorListener(CompareResultsTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object element) {
        // Any element that is not a DetailRow throws ClassCastException.
        return ((DetailRow) element).getProperty();
    }
}
