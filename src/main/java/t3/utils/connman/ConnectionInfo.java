package t3.utils.connman;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import t3.sharing.QuickShareTarget;

/**
 * An entry of a saved connection tree: a connection, or a group (folder) of connections. Entries point at their
 * group through the parent id.
 */
public class ConnectionInfo implements QuickShareTarget {

	/**
	 * Shown to the minute, in the machine's default time zone.
	 */
	private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
			.withZone(ZoneId.systemDefault());

	/**
	 * Every new entry starts with its own random id, which setId may replace.
	 */
	private UUID id = UUID.randomUUID();
	private String name = "";
	private UUID parentId;
	private boolean group;
	private boolean manageable = true;
	private boolean temporary;
	protected List<String> hosts = new ArrayList<>();

	/**
	 * @return the local date and time, or "" for none
	 */
	public static String formatTimestamp(Instant instant) {
		return instant == null ? "" : TIMESTAMP.format(instant);
	}

	public UUID getId() {
		return id;
	}

	public String getIdString() {
		return id.toString();
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Null is stored as "", so names set through here are never null.
		this.name = name == null ? "" : name;
	}

	public UUID getParentId() {
		return parentId;
	}

	public void setParentId(UUID parentId) {
		this.parentId = parentId;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public boolean isManageable() {
		return manageable;
	}

	public void setManageable(boolean manageable) {
		this.manageable = manageable;
	}

	/**
	 * A temporary connection is used for one session and not saved.
	 */
	public boolean isTemporary() {
		return temporary;
	}

	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	public boolean isRenamable() {
		// Renaming is allowed exactly when the entry is manageable.
		return manageable;
	}

	public void rename(String newName) {
		setName(newName);
	}

	/**
	 * @return the servers as "host:port" texts; empty for a group
	 */
	public List<String> getHosts() {
		// This is the entry's own list, so a caller that changes it changes the entry.
		return hosts;
	}

	public void setHosts(List<String> hosts) {
		// Copies the list, so later changes to the caller's list do not reach the entry. A null
		// list throws.
		this.hosts = new ArrayList<>(hosts);
	}

	public boolean isSrvConnection() {
		return false;
	}

	@Override
	public String toString() {
		return name;
	}
}
