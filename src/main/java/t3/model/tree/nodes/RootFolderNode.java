package t3.model.tree.nodes;

import t3.eldanex.gui.store.QueryFolder;

/**
 * The top folder of the local saved queries.
 */
public class RootFolderNode extends FolderNode {

	public RootFolderNode(QueryFolder folder) {
		// No parent, so it joins no children list and is the tree's only top element.
		super(folder, null);
	}
}
