package t3.utils.tabfolder.support;

import java.util.function.Function;

import org.eclipse.swt.events.FocusListener;

/**
 * Makes the focus listener of a tab folder.
 */
public interface TabHandler extends Function<TabFolder, FocusListener> {

}
