package eldanex.gui.resources;

import java.util.Timer;
import java.util.TimerTask;

import eldanex.gui.MainWindow;
import t3.utils.widgets.DisplayDpi;

/**
 * Lifts the main window's block a moment after a resource dialog closed, on the UI thread, and ends its timer.
 */
class ProfilerView extends TimerTask {
	final ResourceDialog dialog;
	final Timer timer;

	ProfilerView(ResourceDialog dialog, Timer timer) {
		this.dialog = dialog;
		this.timer = timer;
	}

	@Override
	public void run() {
		// Runs on the timer's thread, so the change is posted to the UI thread.
		DisplayDpi.asyncExec(() -> MainWindow.getInstance().setBlocked(false));
		// Cancelling from inside the task lets this run finish and ends the timer thread.
		timer.cancel();
	}
}
