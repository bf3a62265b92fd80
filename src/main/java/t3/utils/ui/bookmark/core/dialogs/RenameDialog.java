package t3.utils.ui.bookmark.core.dialogs;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryStore;
import t3.utils.gui.dialogs.NameInputDialog;
import t3.utils.query.bookmark.dialog.BookmarkSaveState;

/**
 * Asks for a new name of a saved query and saves it under that name; a blank name, one over the length limit or
 * one another query of the folder has is refused.
 */
public class RenameDialog extends NameInputDialog {

	private final BookmarkItem query;

	public RenameDialog(Shell shell, BookmarkItem query) {
		// Returns the message to show, or null when the trimmed name is accepted. Checks run in
		// order: blank, then length, then duplicate.
		super(shell, "Rename", "Please enter the new name", query.getName(), name -> {
			String trimmed = name.trim();
			if (trimmed.isEmpty()) {
				return "Given name is blank, please enter a non-blank name.";
			}
			if (trimmed.length() > QueryStore.MAX_NAME_LENGTH) {
				return "Given name exceeds maximum limit of " + QueryStore.MAX_NAME_LENGTH + " characters";
			}
			BookmarkItem other = query.getStore().findResource(trimmed, query.getParentId());
			// A match that is this query itself is no clash, so a change of whitespace alone
			// passes.
			return other != null && !other.getId().equals(query.getId()) ? "Given name already exists" : null;
		});
		this.query = query;
	}

	/**
	 * Opens the dialog and saves the query under the name given.
	 */
	public BookmarkSaveState openAndSave() {
		// Cancelling, or giving a trimmed name equal to the current one, saves nothing.
		if (open() != Window.OK || getValue().trim().equals(query.getName())) {
			return BookmarkSaveState.BOOKMARK_NOT_SAVED;
		}
		// A new item with the same type, text, folder and timestamp; only the name differs from
		// the original.
		BookmarkItem renamed = new BookmarkItem(query.getType(), query.getText());
		renamed.setName(getValue().trim());
		renamed.setParentId(query.getParentId());
		renamed.setTimestamp(query.getTimestamp());
		return query.getStore().save(query, renamed);
	}
}
