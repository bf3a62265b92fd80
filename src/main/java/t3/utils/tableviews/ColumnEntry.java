/*
 * Bundles what a table host tracks per column: the SWT and JFace column pair, its model and label
 * provider, its position, and the listeners attached to it.
 */
package t3.utils.tableviews;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.TableColumn;

class ColumnEntry {

  public final TableColumn         column;
  public final TableViewerColumn   viewerColumn;
  public TableColumnModel          model;
  public CellLabelProvider         labelProvider;
  public int                       index;
  public final int                 initialIndex;
  public SelectionAdapter          selectionListener;
  public ControlAdapter            resizeListener;

  final TableViewerHost            host;

  public ColumnEntry(TableViewerHost host, TableColumnModel arg0, TableViewerColumn arg1, int arg2) {
    this.host = host;
    this.model = arg0;
    this.viewerColumn = arg1;
    // The SWT column comes from the viewer column, so both wrap one widget.
    this.column = viewerColumn.getColumn();
    this.index = arg2;
    // index is public and mutable, while initialIndex keeps the position passed at construction.
    this.initialIndex = arg2;
  }
}
