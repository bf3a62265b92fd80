/*
 * Selection handler that opens the task manager through the owning ConnectionTreePanel's
 * appWindow; the event itself is ignored.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TaskManagerListener extends SelectionAdapter
{
  final ConnectionTreePanel host;
  TaskManagerListener(ConnectionTreePanel host)
  {
    this.host = host;
  }
  @Override
  public void widgetSelected(SelectionEvent arg0)
  {
    host.appWindow.openTaskManager();
  }
}
