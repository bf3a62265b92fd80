package t3.eldanex.gui.sqltab;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicBoolean;

import t3.eldanex.gui.scope.QueryScope;
import t3.eldanex.gui.store.BookmarkItem;
import t3.resources.ItemKind;

/**
 * An SQL query of the SQL tab, as saved in the query store or its history.
 */
public class SavedQuery extends BookmarkItem {

	private String notes;
	private QueryScope scope;

	/**
	 * The kind is always SQL_QUERY. The timestamp is taken as given, for example as read back from
	 * the store file.
	 */
	public SavedQuery(String text, Instant timestamp) {
		super(ItemKind.SQL_QUERY, text);
		setTimestamp(timestamp);
	}

	/**
	 * A new query with the given text, not yet saved.
	 */
	public static SavedQuery create(String text, AtomicBoolean modified) {
		// Clears the caller's modified flag as a side effect.
		modified.set(false);
		return new SavedQuery(text, Instant.now());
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

	/**
	 * An unnamed query shows its full text.
	 */
	public String getDisplayName() {
		return getName() != null ? getName() : getText();
	}

	public String getTitle() {
		// A query named Top is titled "Top", with the quotes. An unnamed one is titled SQL query.
		return getName() != null ? "\"" + getName() + "\"" : getTypeName();
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setScope(QueryScope scope) {
		this.scope = scope;
	}

	/**
	 * Marks the query as changed now.
	 */
	public void touch() {
		setTimestamp(Instant.now());
	}

	/**
	 * Compares kind and text only; name, folder and id are ignored.
	 */
	public boolean sameAs(SavedQuery other) {
		return hasSameContent(other);
	}

	@Override
	public String toString() {
		return getText();
	}
}
