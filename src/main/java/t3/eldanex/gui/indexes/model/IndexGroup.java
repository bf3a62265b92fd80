package t3.eldanex.gui.indexes.model;

import java.util.List;

/**
 * A named branch of the index tree holding the indexes of one kind.
 */
public class IndexGroup {
	private final String groupName;
	private final List<IndexItem> items;

	public IndexGroup(String groupName, List<IndexItem> items) {
		this.groupName = groupName;
		// The list is kept, not copied; changes to it show in the group.
		this.items = items;
	}

	public String getGroupName() {
		return groupName;
	}

	public List<IndexItem> getItems() {
		return items;
	}
}
