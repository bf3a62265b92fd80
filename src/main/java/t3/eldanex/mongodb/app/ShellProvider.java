package t3.eldanex.mongodb.app;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import eldanex.gui.MainWindow;

/**
 * Gives the program's main shell to code that has no widget of its own.
 */
public final class ShellProvider {

	private ShellProvider() {
	}

	public static Shell getShell() {
		return MainWindow.getShell();
	}

	/**
	 * Runs the task on a worker thread and keeps the UI responsive until it ends or the token is set.
	 *
	 * @param pollMillis how often the end and the token are checked
	 */
	public static void runCancellable(Runnable task, AtomicBoolean cancelToken, int pollMillis) {
		// The worker keeps running after a cancel or an interrupt; as a daemon thread it does not
		// keep the program from exiting.
		Thread worker = new Thread(task, "ShellProvider::runCancellable");
		worker.setDaemon(true);
		worker.start();
		// Null off the UI thread, in which case the loop only waits and handles no events.
		Display display = Display.getCurrent();
		while (worker.isAlive() && !cancelToken.get()) {
			try {
				// Waits at most pollMillis, then handles pending UI events before checking again.
				worker.join(pollMillis);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and stops waiting without setting the token.
				Thread.currentThread().interrupt();
				return;
			}
			if (display != null) {
				// Handles every queued event, so the UI stays responsive while the worker runs.
				while (display.readAndDispatch()) {
				}
			}
		}
	}
}
