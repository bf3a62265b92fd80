package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.graphics.Image;

import t3.model.tree.nodes.BookmarkNode;

/**
 * The status column of the Query Manager tree on Linux, where the lock icon is the cell's own image.
 */
class LinuxStatusLabelProvider extends StatusLabelProvider {

	final BookmarkTreeView view;

	LinuxStatusLabelProvider(BookmarkTreeView view) {
		this.view = view;
	}

	@Override
	public Image getImage(Object element) {
		// Unchecked cast: every element of the tree must be a BookmarkNode, or this throws.
		return view.getStatusImage((BookmarkNode) element);
	}
}
