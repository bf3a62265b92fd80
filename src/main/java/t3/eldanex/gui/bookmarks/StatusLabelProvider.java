package t3.eldanex.gui.bookmarks;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.model.tree.nodes.BookmarkLeaf;

/**
 * The status column of the Query Manager tree where the icon is painted on the tree: no text, a tooltip telling
 * whether the saved query is locked.
 */
class StatusLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		// Empty text leaves the cell to the painted icon.
		return "";
	}

	@Override
	public String getToolTipText(Object element) {
		if (element instanceof BookmarkLeaf) {
			// Any lock record, whatever it holds, makes the query read-only; folders get no
			// tooltip.
			return ((BookmarkLeaf) element).getQuery().getLockInfo() != null ? "Read-only" : "Editable";
		}
		return null;
	}
}
