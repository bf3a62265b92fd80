package t3.sharing.model.tree;

import java.util.UUID;

/**
 * A folder of the query history tree.
 */
public class SortDirection implements HistoryNode {

	/**
	 * The id of the folder this node stands for.
	 */
	private final UUID folderId;

	public SortDirection(UUID folderId) {
		this.folderId = folderId;
	}

	public UUID getFolderId() {
		return folderId;
	}
}
