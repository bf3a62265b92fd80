package t3.utils.tabfolder.support;

import java.util.function.Function;

import org.eclipse.swt.events.MouseListener;

/**
 * Makes the mouse listener of a tab folder.
 */
public interface TabProcessor extends Function<TabFolder, MouseListener> {

}
