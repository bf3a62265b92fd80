package t3.utils.tableviews;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts the rows of a {@link TableViewerHost} by a clicked column; clicking the same column again reverses the order.
 */
class ColumnSorter extends ViewerComparator {

  final TableViewerHost host;

  private int           columnIndex = -1;

  private int           direction   = SWT.NONE;

  ColumnSorter(TableViewerHost host) {
    this.host = host;
  }

  void sort(TableColumn column) {
    Table table = host.viewer.getTable();
    int index = host.columns.indexOfColumn(column);
    // A new column starts ascending; the same column then alternates: UP, DOWN, UP.
    direction = index == columnIndex && direction == SWT.UP ? SWT.DOWN : SWT.UP;
    columnIndex = index;
    table.setSortColumn(column);
    table.setSortDirection(direction);
    // Setting the comparator already sorts once; later clicks only need a refresh.
    if (host.viewer.getComparator() == this) host.viewer.refresh();
    else host.viewer.setComparator(this);
  }

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {
    int result;
    if (host.rowFilter != null) {
      // When a row filter is set, it does the comparing for every column.
      result = host.rowFilter.compare(columnIndex, e1, e2);
    } else {
      CellLabelProvider2 labels = host.columns.entries.get(columnIndex).model.getLabelProvider();
      result = getComparator().compare(labels.getText(e1), labels.getText(e2));
    }
    // Negated for descending order.
    return direction == SWT.DOWN ? -result : result;
  }

}
