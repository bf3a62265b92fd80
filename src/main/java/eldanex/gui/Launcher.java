package eldanex.gui;

import org.eclipse.swt.widgets.Display;

import app.utils.NamedThread;
import t3.utils.online.updates.UpdateManager;
import t3.utils.telemetry.TelemetryLogListener;
import t3.utils.telemetry.TelemetryLogger;

/**
 * The program's start: creates the display and the main window, checks for updates in the background, and runs until
 * the window closes. Telemetry events go to the local log only.
 */
public class Launcher
{
	public static void main(String[] args)
	{
		// Added before anything else, so events raised during start-up are logged too.
		TelemetryLogger.INSTANCE.addListener(new TelemetryLogListener());
		// SWT uses the application name only when it is set before the Display is created.
		Display.setAppName(MainWindow.TITLE);
		Display display = new Display();
		try
		{
			MainWindow window = new MainWindow(display);
			window.open();
			// Runs off the UI thread after the window opens, so the update check never delays the
			// window.
			new NamedThread(() -> UpdateManager.getInstance().checkForUpdates(), "Update check").start();
			window.runEventLoop();
		}
		finally
		{
			// Runs even when the window or the event loop throws.
			display.dispose();
		}
	}
}
