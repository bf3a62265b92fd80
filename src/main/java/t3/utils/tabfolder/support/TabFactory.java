package t3.utils.tabfolder.support;

import java.util.function.Function;

import org.eclipse.swt.events.PaintListener;

/**
 * Makes the paint listener of a tab folder.
 */
public interface TabFactory extends Function<TabFolder, PaintListener> {

}
