package t3.sharing.model.tree;

/**
 * A node of a saved-query tree: a node of the query history or a saved item.
 */
public interface TreeNode {
}
