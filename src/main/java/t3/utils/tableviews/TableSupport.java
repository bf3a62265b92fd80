package t3.utils.tableviews;

import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;

/**
 * Shows a window of a {@link TableViewerHost}'s columns at a time; a leading "..." column steps back when columns are
 * hidden before the window.
 */
class TableSupport {

  static final int        ELLIPSIS_WIDTH = 30;

  final TableViewerHost   host;

  final int               pageSize;

  final TableViewerColumn ellipsis;

  ScrollWindow            window;

  TableSupport(TableViewerHost host, int pageSize) {
    this.host = host;
    this.pageSize = pageSize;
    this.window = new ScrollWindow(pageSize, host.columns.size());
    this.ellipsis = new TableViewerColumn(host.viewer, SWT.NONE, 0);
    ellipsis.setLabelProvider(new EllipsisLabelProvider(this));
    ellipsis.setEditingSupport(new ColumnEditingSupport(host, host.viewer, new NoEditPolicy(this)));
    ellipsis.getColumn().setResizable(false);
  }

  /**
   * Keeps the window over the current columns after columns were added.
   */
  void update() {
    ScrollWindow old = window;
    window = new ScrollWindow(pageSize, host.columns.size());
    window.copyFrom(old);
    apply();
  }

  void scrollForward() {
    window.scrollForward();
    apply();
  }

  void scrollBackward() {
    window.scrollBackward();
    apply();
  }

  boolean isShown(int index) {
    return window.contains(index);
  }

  void apply() {
    for (int i = 0; i < host.columns.size(); i++) {
      ColumnEntry entry = host.columns.entries.get(i);
      boolean shown = window.contains(i);
      entry.column.setResizable(shown);
      entry.column.setWidth(shown ? entry.model.getWidth() : 0);
    }
    ellipsis.getColumn().setWidth(window.hasBefore() ? ELLIPSIS_WIDTH : 0);
  }

}
