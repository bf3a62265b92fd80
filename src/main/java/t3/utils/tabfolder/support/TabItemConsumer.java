/*
 * Consumer of tab items that also accepts plain objects by casting them.
 */
package t3.utils.tabfolder.support;

import java.util.function.Consumer;

@FunctionalInterface
public interface TabItemConsumer extends Consumer {
	void accept(DockTabItem t);

	@Override
	default void accept(Object t) {
		accept((DockTabItem)t);
	}
}
