package t3.utils.tabfolder.support;

import java.util.function.Function;

import org.eclipse.swt.events.SelectionListener;

/**
 * Makes the selection listener of a tab folder.
 */
public interface TabPredicate extends Function<TabFolder, SelectionListener> {

}
