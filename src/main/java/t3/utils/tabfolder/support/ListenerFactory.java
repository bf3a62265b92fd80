package t3.utils.tabfolder.support;

import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Listener;

/**
 * Makes a listener of a new tab with the SWT event type it listens to.
 */
public interface ListenerFactory extends Function<DockTabItem, Pair<Integer, Listener>> {

}
