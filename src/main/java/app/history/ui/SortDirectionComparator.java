/*
 * Sorts history table rows with a supplied comparator, reversing the result when the table's sort
 * direction equals SWT.DOWN as mapped by DisplayDpi.adjustSortDirection; any other direction keeps
 * the comparator's order.
 */
package app.history.ui;

import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import t3.utils.widgets.DisplayDpi;

class SortDirectionComparator extends ViewerComparator {

  final Comparator comparator;
  final HistoryTab tab;

  SortDirectionComparator(HistoryTab tab, Comparator comparator) {
    this.tab = tab;
    this.comparator = comparator;
  }

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    // Elements must be HistoryItem or the casts throw ClassCastException.
    int rc = comparator.compare((HistoryItem) e1, ((HistoryItem) e2));

    // descending order reverses the comparator's result
    int direction = tab.table.getSortDirection();
    if (direction == DisplayDpi.adjustSortDirection(SWT.DOWN)) {
      rc = -rc;
    }
    return rc;
  }
}
