/*
 * JFace action that activates the main window's shell and then asks the application window to
 * bring that same shell to the front.
 */
package eldanex.gui;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

class ActivateShellAction
extends Action
{
	final WindowContext windowContext;

	ActivateShellAction(WindowContext windowContext)
	{
		this.windowContext = windowContext;
	}

	@Override
	public void run()
	{
		Shell shell = MainWindow.getShell();
		shell.setActive();
		this.windowContext.appWindow.bringToFront(shell);
	}
}
