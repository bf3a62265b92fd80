package t3.eldanex.gui.support;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Base of notifiers that pass events to the listeners registered with them.
 */
public class JobBase {
	/**
	 * Copy-on-write, so a listener may add or remove listeners while fire walks the list.
	 */
	private final List<Consumer<Object>> listeners = new CopyOnWriteArrayList<>();

	public void addListener(Consumer<Object> listener) {
		listeners.add(listener);
	}

	public void removeListener(Consumer<Object> listener) {
		listeners.remove(listener);
	}

	/**
	 * Calls the listeners in the order they were added, on the calling thread.
	 */
	public void fire(Object event) {
		for (Consumer<Object> listener : listeners) {
			listener.accept(event);
		}
	}
}
