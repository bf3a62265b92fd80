package t3.eldanex.gui.bookmarks;

import java.util.function.BiFunction;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import t3.model.tree.nodes.BookmarkLeaf;
import t3.model.tree.nodes.FolderNode;

/**
 * Orders the Query Manager tree: folders first by name, then saved queries by the chosen column and direction
 * (by name until a column is chosen).
 */
class BookmarkComparator extends ViewerComparator {

	/**
	 * Until setSort() is called, queries sort by name, ignoring case.
	 */
	private BiFunction<BookmarkLeaf, BookmarkLeaf, Integer> sort = (a, b) -> a.getName().compareToIgnoreCase(b.getName());
	private int direction = SWT.UP;

	@SuppressWarnings("unchecked")
	void setSort(BiFunction<?, ?, ?> sort, int direction) {
		// Unchecked: the function must take two BookmarkLeaf. A wrong type fails only when
		// comparing.
		this.sort = (BiFunction<BookmarkLeaf, BookmarkLeaf, Integer>) sort;
		this.direction = direction;
	}

	int getDirection() {
		return direction;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof FolderNode || e2 instanceof FolderNode) {
			if (e1 instanceof FolderNode && e2 instanceof FolderNode) {
				return ((FolderNode) e1).getName().compareToIgnoreCase(((FolderNode) e2).getName());
			}
			// Folders always come before queries and are always ascending, whatever the direction.
			return e1 instanceof FolderNode ? -1 : 1;
		}
		int result = sort.apply((BookmarkLeaf) e1, (BookmarkLeaf) e2);
		// Any direction other than SWT.DOWN sorts ascending.
		return direction == SWT.DOWN ? -result : result;
	}
}
