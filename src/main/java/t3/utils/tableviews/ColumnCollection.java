package t3.utils.tableviews;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.TableColumn;

/**
 * The columns of a {@link TableViewerHost}, in the order they were added.
 */
public class ColumnCollection {

  final TableViewerHost   host;

  final List<ColumnEntry> entries = new ArrayList<>();

  ColumnCollection(TableViewerHost host) {
    this.host = host;
  }

  /**
   * Returns the position of this column model, or -1 if it is not in the collection.
   */
  public int indexOf(TableColumnModel model) {
    for (int i = 0; i < entries.size(); i++) {
      // Compared by identity, not equals, so equal models are still told apart.
      if (entries.get(i).model == model) return i;
    }
    return -1;
  }

  int indexOfColumn(TableColumn column) {
    for (int i = 0; i < entries.size(); i++) {
      if (entries.get(i).column == column) return i;
    }
    return -1;
  }

  /**
   * Sets the width of the table column at this position.
   */
  public void setWidthAt(int index, int width) {
    // Throws IndexOutOfBoundsException for positions outside 0 to size() - 1.
    entries.get(index).column.setWidth(width);
  }

  /**
   * Redraws the row of this element.
   */
  public void refreshItem(Object element) {
    host.viewer.refresh(element);
  }

  public int size() {
    return entries.size();
  }

  public TableColumnModel get(int index) {
    return entries.get(index).model;
  }
}
