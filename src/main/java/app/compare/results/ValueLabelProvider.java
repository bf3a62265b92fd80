package app.compare.results;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;

import t3.compare.results.overview.DetailRow;

/**
 * Value column of the comparison overview, keeping the styles of database and collection names.
 */
class ValueLabelProvider extends LabelProvider implements IStyledLabelProvider {
    final CompareResultsTab tab;

    ValueLabelProvider(CompareResultsTab tab) {
        this.tab = tab;
    }

    @Override
    public StyledString getStyledText(Object element) {
        // The row's StyledString is returned as is, so its style ranges for database and
        // collection names reach the cell.
        return ((DetailRow) element).getValue();
    }
}
