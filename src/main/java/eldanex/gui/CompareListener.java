/*
 * Selection handler that opens the compare view through the appWindow of the owning
 * ConnectionTreePanel.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CompareListener extends SelectionAdapter
{
  final ConnectionTreePanel host;
  CompareListener(ConnectionTreePanel host)
  {
    this.host = host;
  }
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    host.appWindow.openCompare();
  }
}
