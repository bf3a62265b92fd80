package t3.eldanex.gui.store;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import app.utils.ItemNoun;
import t3.resources.ItemKind;

/**
 * A saved query or history entry of the local query store: its kind, name, folder, owner and text.
 */
public class BookmarkItem {

	private final ItemKind type;
	/**
	 * Every new item gets a random id, and the store replaces items by this id.
	 */
	private UUID id = UUID.randomUUID();
	private String name;
	private UUID parentId;
	private UUID ownerId;
	/**
	 * Set to now at creation. The store overwrites it for history entries.
	 */
	private Instant timestamp = Instant.now();
	private String text;
	private Object columnConfig;

	public BookmarkItem(ItemKind type, String text) {
		this.type = type;
		this.text = text;
	}

	public ItemKind getType() {
		return type;
	}

	/**
	 * The nouns the item is called by in labels and messages.
	 */
	public ItemNoun getDescriptor() {
		// The singular comes from the kind's toString() and the plural from getPlural().
		return new ItemNoun(getType().toString(), getType().getPlural());
	}

	/**
	 * The language the query is written in, named by its kind.
	 */
	public ItemKind getLanguage() {
		return getType();
	}

	/**
	 * Who holds the item locked against edits: no one, for local items.
	 */
	public Object getLockInfo() {
		return null;
	}

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public UUID getParentId() {
		return parentId;
	}

	public void setParentId(UUID parentId) {
		this.parentId = parentId;
	}

	public UUID getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(UUID ownerId) {
		this.ownerId = ownerId;
	}

	public Instant getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Instant timestamp) {
		this.timestamp = timestamp;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The columns the query's results show (a field-tree column configuration), or null for all fields.
	 */
	public Object getColumnConfig() {
		return columnConfig;
	}

	public void setColumnConfig(Object columnConfig) {
		this.columnConfig = columnConfig;
	}

	/**
	 * Where the query's result columns were picked: its column configuration, or null.
	 */
	public Object getLocation() {
		return columnConfig;
	}

	/**
	 * Trims the text, so queries that differ only in surrounding blanks are equal.
	 */
	public void normalize() {
		// Null text stays null. strip() removes Unicode whitespace, not only spaces.
		if (text != null) {
			text = text.strip();
		}
	}

	/**
	 * The item as one line of a history list.
	 */
	public String getDisplayText() {
		return text;
	}

	/**
	 * The store that holds items of this kind.
	 */
	public QueryStore getStore() {
		return QueryStore.of(getType());
	}

	/**
	 * Local items can always be deleted.
	 */
	public boolean isDeletable() {
		return true;
	}

	/**
	 * Whether both items hold the same query, whatever their names and places.
	 */
	public boolean hasSameContent(BookmarkItem other) {
		// A null other gives false. Name, folder, id and owner are ignored.
		return other != null && getType() == other.getType() && Objects.equals(getText(), other.getText());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BookmarkItem)) {
			return false;
		}
		BookmarkItem other = (BookmarkItem) obj;
		// Id, owner, timestamp and column config are ignored, so two copies of a query with the
		// same name in the same folder are equal.
		return hasSameContent(other) && Objects.equals(name, other.name) && Objects.equals(parentId, other.parentId);
	}

	@Override
	public int hashCode() {
		// Hashes a subset of the fields that equals compares, leaving out the text, so equal items
		// always share a hash.
		return Objects.hash(getType(), name, parentId);
	}

	@Override
	public String toString() {
		// An unnamed item shows its text, which may be null.
		return name != null ? name : text;
	}
}
