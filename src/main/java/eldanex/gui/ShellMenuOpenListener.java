/*
 * Like ShellMenuListener, but opens the shell inside the dock's currently active folder, again
 * passing "shellMenu" as the argument.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellMenuOpenListener extends SelectionAdapter
{
  final MainMenu owner;
  ShellMenuOpenListener(MainMenu owner)
  {
    this.owner = owner;
  }
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    owner.appWindow.openShellInFolder(owner.dock.getActiveFolder(),"shellMenu");
  }
}
