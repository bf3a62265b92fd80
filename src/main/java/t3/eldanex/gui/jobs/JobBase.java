/*
 * Keeps a list of listeners and calls each one with the key of the property that changed.
 */
package t3.eldanex.gui.jobs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A saved task: tells its listeners which of its properties changed.
 */
public abstract class JobBase {
	private final List<Consumer<Object>> listeners = new ArrayList<>();

	public void addPropertyChangeListener(Consumer<Object> listener) {
		listeners.add(listener);
	}

	public void removePropertyChangeListener(Consumer<Object> listener) {
		listeners.remove(listener);
	}

	protected void firePropertyChange(Object property) {
		// Iterating a copy lets a listener add or remove listeners while being notified without a
		// ConcurrentModificationException. A listener added twice is called twice, and one remove
		// call drops only one of its entries.
		for (Consumer<Object> listener : new ArrayList<>(listeners)) {
			listener.accept(property);
		}
	}
}
