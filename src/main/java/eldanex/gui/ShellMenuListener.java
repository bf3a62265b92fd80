/*
 * Menu handler that opens a shell through the main menu's appWindow, passing the fixed argument
 * "shellMenu".
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellMenuListener extends SelectionAdapter
{
  final MainMenu owner;
  ShellMenuListener(MainMenu owner)
  {
    this.owner = owner;
  }
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    owner.appWindow.openShell("shellMenu");
  }
}
