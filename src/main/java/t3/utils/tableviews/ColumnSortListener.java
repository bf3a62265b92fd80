/*
 * Sorts by a table column when its header is selected, passing the clicked column to the shared
 * ColumnSorter.
 */
package t3.utils.tableviews;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

class ColumnSortListener extends SelectionAdapter {

  final ColumnSorter sorter;

  ColumnSortListener(ColumnSorter sorter) {
    this.sorter = sorter;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    sorter.sort((TableColumn) e.widget);
  }

}
