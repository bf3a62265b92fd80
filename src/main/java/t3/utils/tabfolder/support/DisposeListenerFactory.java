package t3.utils.tabfolder.support;

import java.util.function.Function;

import org.eclipse.swt.events.DisposeListener;

/**
 * Makes the dispose listener of a new tab.
 */
public interface DisposeListenerFactory extends Function<DockTabItem, DisposeListener> {

}
