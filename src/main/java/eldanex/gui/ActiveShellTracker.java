/*
 * Tracks which SWT shell currently has focus. Activation records the shell, and closing or
 * deactivating that same shell clears it, so getActiveShell returns null until the next
 * activation. Iconify events are ignored.
 */
package eldanex.gui;

import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

public class ActiveShellTracker implements ShellListener
{
  private Shell activeShell;

  public void shellActivated(ShellEvent event)
  {
    Logger.debug("widget: " + event.widget);
    // Events whose widget is not a Shell leave the previously recorded shell in place.
    if (event.widget instanceof Shell)
      this.activeShell = (Shell) event.widget;
  }

  public void shellClosed(ShellEvent event)
  {
    Logger.debug("widget: " + event.widget);
    if (event.widget == this.activeShell)
      this.activeShell = null;
  }

  public void shellDeactivated(ShellEvent event)
  {
    Logger.debug("widget: " + event.widget);
    if (event.widget == this.activeShell)
      this.activeShell = null;
  }

  public void shellDeiconified(ShellEvent event)
  {
  }

  public void shellIconified(ShellEvent event)
  {
  }

  public Shell getActiveShell()
  {
    return this.activeShell;
  }
}
