package t3.eldanex.gui.bookmarks;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;

/**
 * The viewer of the Query Manager tree.
 */
class BookmarkTreeViewer extends TreeViewer {

	final BookmarkTreeView view;

	BookmarkTreeViewer(BookmarkTreeView view, Tree tree) {
		super(tree);
		this.view = view;
		// Hash lookup finds tree items by element, so elements need stable equals and hashCode
		// while shown.
		setUseHashlookup(true);
	}
}
