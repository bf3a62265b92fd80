package t3.eldanex.gui.bookmarks;

import java.util.List;

import t3.model.tree.nodes.BookmarkLeaf;
import t3.model.tree.nodes.FolderNode;
import t3.model.tree.nodes.RootFolderNode;

/**
 * What the selection of a saved-query tree holds, for enabling the actions on it. Local saved queries are never
 * shared or read-only.
 */
public class SelectionFlags {

	public final boolean itemSelected;
	public final boolean folderSelected;
	public final boolean rootSelected;
	public final boolean includesFolder;
	/**
	 * Fixed false at declaration, so the constructor never sets it.
	 */
	public final boolean includesShared = false;
	public final boolean includesReadOnly = false;
	public final boolean canEdit;
	public final boolean canDelete;
	public final boolean deletableSelected;
	public final boolean editDisabled;

	/**
	 * @param editable whether the view lets the user change its queries
	 */
	public SelectionFlags(BookmarkTreeView view, boolean editable) {
		@SuppressWarnings("unchecked")
		List<BookmarkLeaf> leaves = view.getSelectedItems();
		FolderNode folder = view.getSingleSelectedFolder();
		itemSelected = !leaves.isEmpty();
		folderSelected = folder != null;
		rootSelected = folder instanceof RootFolderNode;
		includesFolder = folderSelected;
		// Editing needs a current node, folder or query, and an editable view.
		canEdit = editable && view.getCurrentNode() != null;
		// Every selected query must allow deletion, or a non-top folder be selected; allMatch on
		// no queries alone never counts, as itemSelected is then false.
		deletableSelected = (itemSelected && leaves.stream().allMatch(l -> l.getQuery().isDeletable()))
				|| (folderSelected && !rootSelected);
		canDelete = editable && deletableSelected;
		editDisabled = !canEdit;
	}
}
