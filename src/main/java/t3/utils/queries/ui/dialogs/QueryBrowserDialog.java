package t3.utils.queries.ui.dialogs;

import java.util.Optional;
import java.util.function.BiConsumer;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.store.BookmarkItem;
import t3.eldanex.gui.store.QueryStore;
import t3.utils.bookmarks.ui.BookmarkTab;
import t3.utils.bookmarks.ui.HistoryBookmarkWindow;
import t3.utils.bookmarks.ui.ManagerMode;
import t3.utils.query.bookmark.dialog.BookmarkContext;

/**
 * The history and saved queries window of a query tab, with typed callbacks: a query opened from the history
 * counts as not saved.
 */
public class QueryBrowserDialog extends HistoryBookmarkWindow {

	public QueryBrowserDialog(Shell shell, BookmarkTab tab, ManagerMode mode, Optional<?> historyFilter,
			QueryStore history, QueryStore store, BiConsumer<BookmarkItem, Boolean> onOpen,
			BiConsumer<BookmarkItem, Boolean> onEdit, BiConsumer<BookmarkContext, Object> onHistoryAction) {
		// Casts the untyped callback arguments, and a null or false saved flag both count as not
		// saved. A null onEdit or onHistoryAction is passed on as null, not wrapped.
		super(shell, tab, mode, historyFilter, history, store,
				(item, saved) -> onOpen.accept((BookmarkItem) item, Boolean.TRUE.equals(saved)),
				onEdit == null ? null : (item, saved) -> onEdit.accept((BookmarkItem) item, Boolean.TRUE.equals(saved)),
				onHistoryAction == null ? null : (context, item) -> onHistoryAction.accept((BookmarkContext) context, item));
	}
}
