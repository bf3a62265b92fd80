/*
 * Menu handler bound to one ServerAddress when it is constructed. Selecting it asks the main
 * menu's appWindow to bind that server, so each server entry needs its own listener instance.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.server.ServerAddress;

class WindowBindListener extends SelectionAdapter
{
  final ServerAddress target;
  final MainMenu owner;
  WindowBindListener(MainMenu owner, ServerAddress target)
  {
    this.owner = owner;
    this.target = target;
  }
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    owner.appWindow.bindServer(target);
  }
}
