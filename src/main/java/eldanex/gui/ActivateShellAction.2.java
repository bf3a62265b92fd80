package eldanex.gui;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.window.focus.ShellFocus;

/**
 * Brings the main window shell to the front and makes it active.
 */
class ActivateShellAction extends Action
{
  final MainMenu owner;
  ActivateShellAction(MainMenu owner)
  {
    this.owner = owner;
  }
  @Override
  public void run()
  {
    Shell shell = MainWindow.getShell();
    // Activation alone may not raise the window, so bringToFront follows.
    shell.setActive();
    ShellFocus.bringToFront(shell);
  }
}
