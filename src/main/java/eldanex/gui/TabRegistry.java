package eldanex.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.utils.ClosableTab;

/**
 * The open tabs that follow changes of their namespace.
 */
public class TabRegistry {

	/**
	 * Copy-on-write, so tabs can register or unregister while the list is being walked.
	 */
	private final List<ClosableTab> tabs = new CopyOnWriteArrayList<>();

	public void register(ClosableTab tab) {
		tabs.add(tab);
	}

	public void unregister(ClosableTab tab) {
		tabs.remove(tab);
	}
}
