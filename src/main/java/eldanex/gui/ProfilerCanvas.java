package eldanex.gui;

import org.eclipse.swt.widgets.Shell;

/**
 * The Window menu's entry for one other window of the program.
 */
class ProfilerCanvas
{
	private final Shell shell;

	ProfilerCanvas(Shell shell)
	{
		this.shell = shell;
	}

	Shell getShell()
	{
		return shell;
	}

	/**
	 * Brings the window to the front.
	 */
	void execute()
	{
		// Goes through the main window's single instance; the entry itself keeps only the shell it
		// stands for.
		MainWindow.getInstance().showWindow(shell);
	}
}
