package t3.sharing.team.tree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * The content of the My Resources tree. Listeners hear of server notifications: a folder and a message, or
 * null and null when everything was read again.
 */
public abstract class ResourceModel {

	/**
	 * Copy-on-write lists allow changes while another thread iterates them.
	 */
	public final List<ResourceItem> items = new CopyOnWriteArrayList<>();

	private final List<BiConsumer<SortDirection, String>> listeners = new CopyOnWriteArrayList<>();

	public void addListener(BiConsumer<SortDirection, String> listener) {
		listeners.add(listener);
	}

	/**
	 * Removal needs the same listener instance that was added.
	 */
	public void removeListener(BiConsumer<SortDirection, String> listener) {
		listeners.remove(listener);
	}

	/**
	 * Reads the resources again and shows them.
	 */
	public abstract void reload();
}
