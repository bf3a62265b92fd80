package t3.utils.tabfolder.support;

import java.util.function.BiConsumer;

@SuppressWarnings("rawtypes")
public interface ControlCallback extends BiConsumer {

	/**
	 * @param oldTab is the old tab that the callback is registered with
	 * @param newTab is the new replacement that you should work with
	 */
	public void accept(DockTabItem oldTab, DockTabItem newTab);

	/**
	 * Bridges the raw BiConsumer call; any argument that is not a DockTabItem throws
	 * ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public default void accept(Object oldTab, Object newTab) {
		accept((DockTabItem) oldTab, (DockTabItem) newTab);
	}
}
