package t3.sharing;

import t3.eldanex.gui.store.BookmarkItem;
import t3.resources.ItemKind;

/**
 * A saved query as the My Resources menus act on it: opened, edited, shared, or used as the place a new query is
 * created next to.
 */
public class BookmarkTarget extends BookmarkItem implements QuickShareTarget {

	/**
	 * Copies the source's fields one by one through the setters.
	 */
	public BookmarkTarget(BookmarkItem source) {
		super(source.getType(), source.getText());
		setId(source.getId());
		setName(source.getName());
		setParentId(source.getParentId());
		setOwnerId(source.getOwnerId());
		setTimestamp(source.getTimestamp());
		setColumnConfig(source.getColumnConfig());
	}

	/**
	 * What the saved query runs on.
	 */
	public Connection getConnection() {
		// The connection calls getType on every use, so it follows later type changes.
		return this::getType;
	}

	/**
	 * What a saved query runs on: a kind of query tab.
	 */
	public interface Connection {

		ItemKind getType();
	}
}
