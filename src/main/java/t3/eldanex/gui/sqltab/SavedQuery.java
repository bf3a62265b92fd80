package t3.eldanex.gui.sqltab;

import java.time.Instant;

import t3.eldanex.gui.store.BookmarkItem;
import t3.resources.ItemKind;

/**
 * An SQL query of the SQL tab, as saved in the query store or its history.
 */
public class SavedQuery extends BookmarkItem {

	public SavedQuery(String text, Instant timestamp) {
		super(ItemKind.SQL_QUERY, text);
		setTimestamp(timestamp);
	}

	/**
	 * The kind of saved query this class holds.
	 */
	public static ItemKind sqlType() {
		return ItemKind.SQL_QUERY;
	}

	public static String getTypeName() {
		return "SQL query";
	}

	public String getQueryText() {
		return getText();
	}

	public String getDisplayName() {
		return getName() != null ? getName() : getText();
	}

	public boolean sameAs(SavedQuery other) {
		return hasSameContent(other);
	}

	@Override
	public String toString() {
		return getText();
	}
}
