package t3.eldanex.gui.history;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import t3.eldanex.gui.store.BookmarkItem;
import t3.model.ModelItem;
import t3.model.TypeInfo;
import t3.resources.ItemKind;

/**
 * A saved query kept as a property map (its text, time, description, name, id and link); its kind comes from the
 * subclass.
 */
public abstract class HistoryEntry extends BookmarkItem implements ModelItem {

	private String description;

	private UUID linkedId;

	/**
	 * Holds every stored property, so properties this class does not read survive a save.
	 */
	private Map properties = new HashMap();

	protected HistoryEntry(final String text, final Instant time) {
		super(null, text);
		setTimestamp(time);
	}

	public static String timestampKey() {
		return "timestamp";
	}

	public static String descriptionKey() {
		return "description";
	}

	public static String linkedIdKey() {
		return "linkedId";
	}

	public static String nameKey() {
		return "name";
	}

	public static String uuidKey() {
		return "uuid";
	}

	public abstract ItemKind getItemType();

	public abstract EntryKind getKind();

	public abstract TypeInfo getItemTypeValue();

	@Override
	public ItemKind getType() {
		return getItemType();
	}

	/**
	 * The saved text (pipeline or script), as the editors show it.
	 */
	@Override
	public String toString() {
		return getText();
	}

	public Instant getTime() {
		return getTimestamp();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public UUID getUuid() {
		return getId();
	}

	public void setUuid(final UUID uuid) {
		setId(uuid);
	}

	public UUID getLinkedId() {
		return linkedId;
	}

	public void setLinkedId(final UUID linkedId) {
		this.linkedId = linkedId;
	}

	/**
	 * Keeps the stored properties, including ones this class does not read.
	 */
	public void setProperties(final Map properties) {
		// Copied, so later changes to the caller's map do not reach the entry; a null map throws.
		this.properties = new HashMap(properties);
	}

	/**
	 * The stored properties with the entry's current values.
	 */
	public Map getProperties() {
		// Current values overwrite the stored ones, and unknown keys pass through unchanged.
		final Map map = new HashMap(properties);
		// The text is stored under the item type's own key, not under a fixed one.
		map.put(getItemType().getSpecificTypeString(), getText());
		if (getTimestamp() != null) {
			// The time is stored as epoch milliseconds; with no timestamp, any stored value stays.
			map.put(timestampKey(), getTimestamp().toEpochMilli());
		}
		map.put(descriptionKey(), description);
		map.put(nameKey(), getName());
		// Ids are written as strings, or as null when unset.
		map.put(linkedIdKey(), linkedId == null ? null : linkedId.toString());
		map.put(uuidKey(), getId() == null ? null : getId().toString());
		return map;
	}
}
