package t3.eldanex.gui.history;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import t3.model.ItemType;
import t3.model.ModelItem;
import t3.model.TypeInfo;

/**
 * A saved or remembered item (its text, time, description, name, id and link) stored as a property map.
 */
public abstract class HistoryEntry implements ModelItem {

	private final String text;

	private final Instant time;

	private String description;

	private String name;

	private UUID uuid;

	private UUID linkedId;

	private Map properties = new HashMap();

	protected HistoryEntry(final String text, final Instant time) {
		this.text = text;
		this.time = time;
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

	public abstract ItemType getItemType();

	public abstract EntryKind getKind();

	public abstract TypeInfo getItemTypeValue();

	/**
	 * The saved text (query, pipeline or script).
	 */
	public String getText() {
		return text;
	}

	public Instant getTime() {
		return time;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(final UUID uuid) {
		this.uuid = uuid;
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
		this.properties = new HashMap(properties);
	}

	/**
	 * The stored properties with the entry's current values.
	 */
	public Map getProperties() {
		final Map map = new HashMap(properties);
		map.put(getItemType().getSpecificTypeString(), text);
		if (time != null) {
			map.put(timestampKey(), time.toEpochMilli());
		}
		map.put(descriptionKey(), description);
		map.put(nameKey(), name);
		map.put(linkedIdKey(), linkedId == null ? null : linkedId.toString());
		map.put(uuidKey(), uuid == null ? null : uuid.toString());
		return map;
	}
}
