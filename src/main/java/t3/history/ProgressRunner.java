package t3.history;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs a collection history task on the UI thread with the busy cursor shown over the shell.
 */
public final class ProgressRunner {

	private ProgressRunner() {
	}

	public static void run(Runnable task, Shell shell) {
		// The task runs on the calling thread, using the shell's display for the busy cursor.
		BusyIndicator.showWhile(shell.getDisplay(), task);
	}
}
