package t3.utils.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool that runs background reads (document pages and the like) off the UI thread.
 */
public final class TaskExecutor {

	/**
	 * Threads are made as needed and reused, with no upper limit on their number.
	 */
	public static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "task-executor");
		// Daemon threads do not keep the application running at exit.
		thread.setDaemon(true);
		return thread;
	});

	private TaskExecutor() {
	}
}
