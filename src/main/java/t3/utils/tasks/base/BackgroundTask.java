package t3.utils.tasks.base;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Work run on a background thread; its callback then runs on the UI thread.
 */
public abstract class BackgroundTask {

	public abstract void execute() throws Exception;

	public void start(Display display, TaskCallback callback) {
		Thread thread = new Thread(() -> {
			try {
				execute();
			} catch (Exception e) {
				Logger.warn(e, "Background task failed");
				callback.setError(e.getMessage() != null ? e.getMessage() : e.toString());
			}
			if (!display.isDisposed()) {
				display.asyncExec(callback);
			}
		}, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
	}
}
