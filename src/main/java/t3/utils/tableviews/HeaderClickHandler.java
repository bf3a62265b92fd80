/*
 * Turns a column header click into onHeaderClicked calls to the column model's listeners, unless
 * Ctrl is held.
 */
package t3.utils.tableviews;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class HeaderClickHandler extends SelectionAdapter {

  final TableColumnModel model;
  final TableViewerHost  host;

  HeaderClickHandler(TableViewerHost host, TableColumnModel model) {
    this.host = host;
    this.model = model;
  }

  @Override
  public void widgetSelected(SelectionEvent arg0) {
    // Notifying via asyncExec runs listeners after the current selection event finishes, on the
    // display thread.
    if ((arg0.stateMask & SWT.CTRL) == 0)
      Display.getCurrent()
          .asyncExec(() -> model.forEachListener((listener) -> ((ColumnListener) listener).onHeaderClicked()));
  }

}
