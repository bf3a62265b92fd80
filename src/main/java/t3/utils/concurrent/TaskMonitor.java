package t3.utils.concurrent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import org.pmw.tinylog.Logger;

/**
 * Keeps the background tasks that are running, by the result they fill, until they end.
 */
public final class TaskMonitor {

	private static final Map<Object, Future<?>> RUNNING = new ConcurrentHashMap<>();

	private TaskMonitor() {
	}

	public static void monitor(Object result, Future<?> future, Object task) {
		// Finished tasks are dropped only when a new one starts, so the count logged includes only
		// tasks still running.
		RUNNING.values().removeIf(Future::isDone);
		// A second task for the same result replaces the first in the map, but the first keeps
		// running.
		RUNNING.put(result, future);
		Logger.debug("Task {} started for {} ({} running)", task.getClass().getSimpleName(), result, RUNNING.size());
	}
}
