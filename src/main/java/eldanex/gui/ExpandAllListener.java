package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Expands every node in the host panel's tree.
 */
class ExpandAllListener extends SelectionAdapter
{
  final ConnectionTreePanel host;
  ExpandAllListener(ConnectionTreePanel host)
  {
    this.host = host;
  }
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    host.expandAll();
  }
}
