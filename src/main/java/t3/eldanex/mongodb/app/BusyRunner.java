package t3.eldanex.mongodb.app;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

/**
 * Runs work on the UI thread behind the busy cursor.
 */
public final class BusyRunner {

	private BusyRunner() {
	}

	/**
	 * Runs the work and returns when it is done, showing the busy cursor meanwhile.
	 */
	public static void runBlocking(Runnable work) {
		// The work runs on the calling thread, so UI events are not handled until it ends.
		BusyIndicator.showWhile(Display.getDefault(), work);
	}
}
