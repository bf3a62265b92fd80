package t3.utils.timers;

import java.util.TimerTask;

/**
 * Helpers for timer tasks.
 */
public final class Timers {

	private Timers() {
	}

	/**
	 * Cancels the task, if there is one.
	 */
	public static void cancel(TimerTask task) {
		if (task != null) {
			task.cancel();
		}
	}
}
