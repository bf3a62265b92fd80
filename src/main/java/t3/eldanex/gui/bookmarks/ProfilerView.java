package t3.eldanex.gui.bookmarks;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.model.tree.nodes.BookmarkNode;
import t3.model.tree.nodes.FolderNode;
import t3.utils.gui.icons.ColorPalette;
import t3.utils.gui.icons.IconKey;

/**
 * The name column of the Query Manager tree: the folder or query name with its icon.
 */
class ProfilerView extends ColumnLabelProvider {

	final BookmarkTreeView view;

	ProfilerView(BookmarkTreeView view) {
		this.view = view;
	}

	@Override
	public String getText(Object element) {
		// Unchecked cast: elements are taken to be BookmarkNodes.
		return ((BookmarkNode) element).getName();
	}

	@Override
	public Image getImage(Object element) {
		// Two icons only: every folder, top or not, gets the folder icon; everything else the
		// saved-query icon.
		return ColorPalette.getImage(element instanceof FolderNode ? IconKey.OpenConnectionsTreeFolder : IconKey.Bookmark);
	}
}
