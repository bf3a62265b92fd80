/*
 * Tree node for one saved query; the constructor wraps the stored bookmark in a BookmarkTarget,
 * which every getter then reads.
 */
package app.sharing.menu;

import java.util.concurrent.CompletableFuture;

import t3.sharing.BookmarkTarget;

/**
 * A saved query in the My Resources tree.
 */
public class BookmarkItem extends EditorSupportBase {

	private final BookmarkTarget query;

	/**
	 * The parameter type shares this class's simple name, so it must be written with its full
	 * package.
	 */
	public BookmarkItem(EditorSupportBase parent, t3.eldanex.gui.store.BookmarkItem query) {
		super(parent);
		this.query = new BookmarkTarget(query);
	}

	@Override
	public String getLabel() {
		return query.getName();
	}

	@Override
	public boolean canModify() {
		return query.isDeletable();
	}

	public CompletableFuture<BookmarkTarget> loadBookmark() {
		// Returned already complete, so nothing is fetched.
		return CompletableFuture.completedFuture(query);
	}

	public BookmarkTarget getTarget() {
		return query;
	}
}
