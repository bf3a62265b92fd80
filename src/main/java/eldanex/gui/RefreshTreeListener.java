/*
 * Selection handler that calls refreshTree on the owning ConnectionTreePanel each time the control
 * is selected.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshTreeListener extends SelectionAdapter
{
  final ConnectionTreePanel host;
  RefreshTreeListener(ConnectionTreePanel host)
  {
    this.host = host;
  }
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    host.refreshTree();
  }
}
