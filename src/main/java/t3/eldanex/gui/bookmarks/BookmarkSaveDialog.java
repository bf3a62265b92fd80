package t3.eldanex.gui.bookmarks;

import java.util.function.BiConsumer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.scope.QueryScope;
import t3.eldanex.gui.sqltab.SavedQuery;
import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryStore;
import t3.utils.bookmarks.ui.BookmarkTab;
import t3.utils.gui.dialogs.NameInputDialog;
import t3.utils.query.bookmark.dialog.BookmarkContext;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.query.bookmark.dialog.BookmarkSaveState;

/**
 * Asks for the name of a query and saves it as a new saved query.
 */
public final class BookmarkSaveDialog {

	private BookmarkSaveDialog() {
	}

	/**
	 * @param same whether the query is saved again under the name of the selected one
	 * @param onSaved gets the saved query and false (it is not modified)
	 * @return whether the query was saved
	 */
	public static boolean open(Shell shell, SavedQuery item, boolean same, BookmarkContext origin, BookmarkTab tab,
			BiConsumer<SavedQuery, Boolean> onSaved, QueryScope scope) {
		// The scope is set before the dialog opens, so it stays on the item even when the user
		// cancels.
		item.setScope(scope);
		return open(shell, item, same, origin, tab, onSaved);
	}

	/**
	 * Asks for the name of a query of any kind and saves it under My queries in its store.
	 */
	public static <T extends BookmarkItem> boolean open(Shell shell, T item, boolean same, BookmarkContext origin,
			BookmarkTab tab, BiConsumer<T, Boolean> onSaved) {
		// Example: "Totals" with same true proposes "Totals (copy)"; an unnamed query proposes an
		// empty name.
		String initial = item.getName() != null ? item.getName() + (same ? " (copy)" : "") : "";
		// A null message accepts the name. Blank names and names over QueryStore.MAX_NAME_LENGTH
		// are refused.
		NameInputDialog dialog = new NameInputDialog(shell, "Save " + item.getDescriptor(), "Name:", initial,
				name -> name.isBlank() ? "Enter a name"
						: name.length() > QueryStore.MAX_NAME_LENGTH
								? "The name must not be longer than " + QueryStore.MAX_NAME_LENGTH + " characters"
								: null);
		if (dialog.open() != Window.OK) {
			return false;
		}
		// The validator checked the untrimmed text, so trimming only makes the name shorter.
		item.setName(dialog.getValue().trim());
		// Always saved under the root folder, whatever folder the item had before.
		item.setParentId(QueryStore.getRootFolderId());
		item.getStore().save(item);
		TelemetryLogger.INSTANCE.logBookmarkEdited(tab, origin, BookmarkSaveState.BOOKMARK_SAVED_AND_CHANGED);
		// Called after the store save, with false because the saved query is unmodified.
		onSaved.accept(item, false);
		return true;
	}
}
