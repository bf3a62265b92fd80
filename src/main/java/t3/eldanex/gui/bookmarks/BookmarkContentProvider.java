/*
 * A QueryTreeContentProvider that passes the viewer and both flags unchanged to its superclass and
 * keeps the owning tree view.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * The content of the Query Manager tree.
 */
class BookmarkContentProvider extends QueryTreeContentProvider {

	final BookmarkTreeView view;

	BookmarkContentProvider(BookmarkTreeView view, TreeViewer viewer, boolean hideUnsupported, boolean onlyAvailable) {
		super(viewer, hideUnsupported, onlyAvailable);
		this.view = view;
	}
}
