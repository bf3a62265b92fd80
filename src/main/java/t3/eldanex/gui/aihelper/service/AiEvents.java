package t3.eldanex.gui.aihelper.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tells the AI services when the AI helper panel they belong to (by its instance id) is closed, so that they
 * drop what they keep for it.
 */
public final class AiEvents {

	/**
	 * A concurrent map, so registering and notifying may happen on different threads. One action
	 * per id: registering again replaces it.
	 */
	private static final Map<String, Runnable> ON_CLOSED = new ConcurrentHashMap<>();

	private AiEvents() {
	}

	public static void onClosed(String instanceId, Runnable action) {
		ON_CLOSED.put(instanceId, action);
	}

	public static void notifyClosed(String instanceId) {
		// remove() runs each action at most once; a second notify for the same id does nothing.
		// The action runs on the thread that notifies.
		Runnable action = ON_CLOSED.remove(instanceId);
		if (action != null) {
			action.run();
		}
	}
}
