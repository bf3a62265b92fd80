package t3.model.tree.nodes;

import t3.eldanex.gui.store.QueryFolder;

/**
 * A folder of the saved-query tree that holds the queries of one connection.
 */
public class ConnectionFolderNode extends FolderNode {

	private final Object target;

	public ConnectionFolderNode(QueryFolder folder, BookmarkNode parent, Object target) {
		super(folder, parent);
		// Kept as given, null included; id and name still come from the folder.
		this.target = target;
	}

	/**
	 * The connection the folder's queries belong to.
	 */
	public Object getTarget() {
		return target;
	}
}
