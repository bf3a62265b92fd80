package t3.utils.gui;

import org.eclipse.swt.custom.CTabFolder;

/**
 * A tab with an inner tab folder that next/previous tab traversal moves through while it has the focus.
 */
public interface TabTraversable {

	/**
	 * The inner folder whose pages next and previous traversal step through.
	 */
	CTabFolder getTraversableFolder();

	void resetFocus();

	boolean canTraverseNext();

	boolean canTraversePrevious();
}
