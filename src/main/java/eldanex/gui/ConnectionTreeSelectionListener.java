/*
 * Selection handler that calls openConnect on the owning ConnectionTreePanel, with the same
 * "connectionTree" argument that ConnectionTreeOpenListener passes.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionTreeSelectionListener extends SelectionAdapter
{
  final ConnectionTreePanel host;
  ConnectionTreeSelectionListener(ConnectionTreePanel host)
  {
    this.host = host;
  }
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    host.openConnect("connectionTree");
  }
}
