package t3.model.tree.nodes;

import t3.eldanex.gui.store.BookmarkItem;

/**
 * A node of the saved-query tree that stands for one saved query.
 */
public class QueryNode extends BookmarkNode {

	private final BookmarkItem query;

	public QueryNode(BookmarkItem query, BookmarkNode parent) {
		super(parent);
		this.query = query;
	}

	public BookmarkItem getQuery() {
		return query;
	}

	@Override
	public String getId() {
		return query.getId().toString();
	}

	@Override
	public BookmarkItem getResource() {
		return query;
	}

	@Override
	public Content getContent() {
		// Not usable by every bar; the query's item kind decides which.
		return new Content(false, query.getType());
	}

	@Override
	public String getName() {
		// An unnamed query shows its display text instead.
		return query.getName() == null ? query.getDisplayText() : query.getName();
	}
}
