package t3.utils.tabfolder.support;

import java.util.function.Function;

import org.eclipse.swt.custom.CTabFolder2Listener;

/**
 * Makes the tab folder listener (close, minimize, ...) of a tab folder.
 */
public interface TabTransform extends Function<TabFolder, CTabFolder2Listener> {

}
