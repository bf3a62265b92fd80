package t3.eldanex.gui.store;

import java.time.Instant;
import java.util.UUID;

/**
 * A folder of the query store; a null parent id puts it at the top.
 */
public class QueryFolder {

	/**
	 * Random at creation. The store sets stored ids back through setId.
	 */
	private UUID id = UUID.randomUUID();
	private final String name;
	private final Instant created;
	private UUID parentId;

	public QueryFolder(String name, Instant created) {
		this.name = name;
		this.created = created;
	}

	public UUID getId() {
		return id;
	}

	/**
	 * Package-private, so only code in this package can change a folder's id.
	 */
	void setId(UUID id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public Instant getCreated() {
		return created;
	}

	public UUID getParentId() {
		return parentId;
	}

	public void setParentId(UUID parentId) {
		this.parentId = parentId;
	}

	/**
	 * Local folders are never shared with a team.
	 */
	public boolean isShared() {
		return false;
	}

	@Override
	public String toString() {
		return name;
	}
}
