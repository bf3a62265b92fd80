/*
 * Selection handler that forwards each click to the owning ConnectionTreePanel's collapseAll and
 * keeps no other state.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseAllListener extends SelectionAdapter
{
  final ConnectionTreePanel host;
  CollapseAllListener(ConnectionTreePanel host)
  {
    this.host = host;
  }
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    host.collapseAll();
  }
}
