package t3.utils.queries.bookmarks.ui.dialogs;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryStore;
import t3.utils.gui.dialogs.NameInputDialog;
import t3.utils.queries.bookmarks.ui.BookmarkMenus;

/**
 * Asks for a new name of a saved-query folder entry and saves the entry under it.
 */
public class RenameFolderDialog extends NameInputDialog {

	private final BookmarkItem folder;

	public RenameFolderDialog(Shell parentShell, BookmarkItem folder) {
		super(parentShell, "Rename folder", "Type the new name for the folder", folder.getName(), BookmarkMenus.nameValidator());
		this.folder = folder;
	}

	@Override
	protected void okPressed() {
		// Builds a new item with the folder's type, text and parent, and gives the store both the
		// old and the new item. Only the name differs, trimmed of outer spaces.
		BookmarkItem renamed = new BookmarkItem(folder.getType(), folder.getText());
		renamed.setName(getValue().trim());
		renamed.setParentId(folder.getParentId());
		QueryStore.of(folder.getType()).update(folder, renamed);
		super.okPressed();
	}
}
