package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.widgets.Shell;

import eldanex.gui.BucketSelector;
import t3.eldanex.gui.sqltab.SavedQuery;
import t3.eldanex.gui.store.BookmarkItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.query.bookmark.dialog.BookmarkContext;

/**
 * A query tab that loads queries from and saves them to the query store.
 */
public interface BookmarkAware {

	void loadQuery();

	boolean saveQuery();

	boolean saveQueryWithButton(BookmarkContext source);

	boolean saveQueryAs();

	BookmarkHandler getBookmarkHandler();

	BucketSelector getDatabaseBarView();

	void saveUnsavedChanges(SavedQuery query, boolean isUnsaved);

	/**
	 * Whether the query was saved by this kind of tab.
	 */
	boolean isOwnQuery(BookmarkItem query);

	boolean isModified();

	Shell getShell();

	/**
	 * Makes the query the tab's selected saved query.
	 */
	default void selectQuery(BookmarkItem query, boolean modified) {
		// The handler also clears any file name and updates the tab's tooltip.
		getBookmarkHandler().select(query, modified);
	}

	/**
	 * Asks before unsaved changes are replaced; true when there are none or the user lets them go.
	 */
	default boolean confirmDiscard() {
		// No dialog appears when there are no changes.
		return !isModified() || MessageDialogs.confirm(getShell(), "Unsaved Changes",
				"The query has unsaved changes. Discard them?");
	}
}
