package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the folders of the Query Manager tree that the folder choice names: all folders, or one top folder.
 */
class FolderComboListener extends SelectionAdapter {

	final BookmarkTreeView view;

	FolderComboListener(BookmarkTreeView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		int index = view.folderCombo.getSelectionIndex();
		// Index 0 is the all-folders entry and -1 means nothing chosen; both show the default.
		// Otherwise item n is root node n-1, e.g. item 2 is root 1.
		if (index <= 0) {
			view.selectDefault();
		} else {
			view.showNode((t3.model.tree.nodes.FolderNode) view.getContentProvider().getRootNodes().get(index - 1));
		}
	}
}
