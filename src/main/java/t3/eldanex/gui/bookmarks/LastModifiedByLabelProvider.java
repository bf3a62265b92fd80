package t3.eldanex.gui.bookmarks;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.model.tree.nodes.BookmarkLeaf;

/**
 * The "Last modified by" column of the Query Manager tree: the user who last changed a saved query.
 */
class LastModifiedByLabelProvider extends ColumnLabelProvider {

	final BookmarkTreeView view;

	LastModifiedByLabelProvider(BookmarkTreeView view) {
		this.view = view;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof BookmarkLeaf) {
			String user = ((BookmarkLeaf) element).getMetadata().getLastModifiedBy();
			// An unknown user shows as a blank cell, as folders do.
			return user == null ? "" : user;
		}
		return "";
	}
}
