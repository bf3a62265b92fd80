/*
 * Selection handler that calls forwardSelection on the owning ConnectionTreePanel, leaving it to
 * the panel to decide what is forwarded.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionTreeForwardListener extends SelectionAdapter
{
  final ConnectionTreePanel host;
  ConnectionTreeForwardListener(ConnectionTreePanel host)
  {
    this.host = host;
  }
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    host.forwardSelection();
  }
}
