package t3.sharing.model.tree;

import t3.sharing.model.Resource;

/**
 * A saved item of the tree, with the resource that says which folder holds it.
 */
public interface BookmarkNode extends TreeNode {

	/**
	 * Its metadata tells whether the item sits in a team shared folder.
	 */
	Resource getResource();
}
