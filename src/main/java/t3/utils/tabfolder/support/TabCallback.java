package t3.utils.tabfolder.support;

import java.util.function.Function;

import org.eclipse.swt.events.ShellListener;

/**
 * Makes the listener a tab folder puts on its shell.
 */
public interface TabCallback extends Function<TabFolder, ShellListener> {

}
