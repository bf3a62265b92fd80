/*
 * Selection handler that opens the connection manager through the host panel's appWindow, always
 * passing the fixed string "connectionTree" as its argument.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionTreeOpenListener extends SelectionAdapter
{
  final ConnectionTreePanel host;
  ConnectionTreeOpenListener(ConnectionTreePanel host)
  {
    this.host = host;
  }
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    host.appWindow.openConnectionManager("connectionTree");
  }
}
