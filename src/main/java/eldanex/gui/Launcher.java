package eldanex.gui;

import org.eclipse.swt.widgets.Display;

/**
 * The program's start: creates the display and the main window, and runs until the window closes.
 */
public class Launcher
{
	public static void main(String[] args)
	{
		Display.setAppName(MainWindow.TITLE);
		Display display = new Display();
		try
		{
			MainWindow window = new MainWindow(display);
			window.open();
			window.runEventLoop();
		}
		finally
		{
			display.dispose();
		}
	}
}
