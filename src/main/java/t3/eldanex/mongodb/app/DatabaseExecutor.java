package t3.eldanex.mongodb.app;

import org.pmw.tinylog.Logger;

/**
 * Runs a call to a server and returns when it is done; a failure is logged and leaves the call's effects undone.
 */
public final class DatabaseExecutor {

	private DatabaseExecutor() {
	}

	public static void run(Runnable call) {
		try {
			// Only runtime exceptions are caught; errors still reach the caller.
			call.run();
		}
		catch (RuntimeException e) {
			Logger.error(e, "Server call failed");
		}
	}
}
