/*
 * Timer task that refreshes the main window each time it fires, on the timer's own background
 * thread.
 */
package eldanex.gui;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask
{
	final MainWindow mainWindow;

	RefreshTimerTask(MainWindow mainWindow)
	{
		this.mainWindow = mainWindow;
	}

	@Override
	public void run()
	{
		this.mainWindow.refresh();
	}
}
