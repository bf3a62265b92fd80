/*
 * Selection handler that opens the SQL query view through the owning ConnectionTreePanel's
 * appWindow.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SqlQueryListener extends SelectionAdapter
{
  final ConnectionTreePanel host;
  SqlQueryListener(ConnectionTreePanel host)
  {
    this.host = host;
  }
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    host.appWindow.openSqlQuery();
  }
}
