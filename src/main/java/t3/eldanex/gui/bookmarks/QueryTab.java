package t3.eldanex.gui.bookmarks;

import t3.eldanex.gui.store.BookmarkItem;

/**
 * A tab whose query may be bound to a saved query, so that changes made in the Query Manager reach it.
 */
public interface QueryTab {

	Binding getBookmarkBinding();

	Header getHeader();

	/**
	 * The tab's link to the saved query it was loaded from.
	 */
	interface Binding {

		BookmarkItem getSavedQuery();

		void setSavedQuery(BookmarkItem query);

		void detachSavedQuery();

		void markChanged();
	}

	/**
	 * The tab's title area naming the saved query.
	 */
	interface Header {

		/**
		 * Sets the query named in the title; the binding keeps its own, set separately.
		 */
		void setSavedQuery(BookmarkItem query);

		void refresh();
	}
}
